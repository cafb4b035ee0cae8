/*
 * Downloads an XML document over HTTP and flattens it into Properties. Each element with no child
 * elements gives one entry, mapping its tag name to its trimmed text. Call parse before getProps;
 * a failed connection or bad XML makes parse throw.
 */
package com.alterio.sdk.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML document from a URL and keeps each element's name and text as a property, e.g.
 * &lt;paymentchannelname0&gt;first_google&lt;/paymentchannelname0&gt; gives
 * paymentchannelname0=first_google.
 */
public class ParseXML
{
    private Properties props = new Properties();

    public void parse(String url) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = conn.getInputStream();
        try
        {
            // getElementsByTagName("*") lists every element in document order, so when a tag name
            // repeats, the last value wins.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);
                // Only leaf elements are kept, because a parent's text content would join the text
                // of all its children.
                if (!hasChildElements(element))
                {
                    props.setProperty(element.getTagName(), element.getTextContent().trim());
                }
            }
        } finally
        {
            in.close();
        }
    }

    private static boolean hasChildElements(Element element)
    {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return true;
        }
        return false;
    }

    public Properties getProps()
    {
        return props;
    }
}

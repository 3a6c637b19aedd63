// Stand-in for RssConverter's RssConverterFactory: a Retrofit converter that parses an RSS 2.0
// body into an RssFeed with the DOM parser.
package me.toptas.rssconverter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class RssConverterFactory extends Converter.Factory {

    private RssConverterFactory() {
    }

    public static RssConverterFactory create() {
        return new RssConverterFactory();
    }

    /** Handles RssFeed only; other types are left to other converters. */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        if (type != RssFeed.class) {
            return null;
        }
        return body -> {
            try {
                return parse(body);
            } finally {
                body.close();
            }
        };
    }

    /** A body that is not well-formed XML fails with an IOException. */
    static RssFeed parse(ResponseBody body) throws IOException {
        Document doc;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(body.byteStream());
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot parse RSS feed", e);
        }

        List<RssItem> items = new ArrayList<>();
        NodeList itemNodes = doc.getElementsByTagName("item");
        for (int i = 0; i < itemNodes.getLength(); i++) {
            items.add(parseItem((Element) itemNodes.item(i)));
        }
        RssFeed feed = new RssFeed();
        feed.setItems(items);
        return feed;
    }

    /** The image is the url of the item's first enclosure or media:content. */
    private static RssItem parseItem(Element element) {
        RssItem item = new RssItem();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            switch (child.getNodeName()) {
                case "title":
                    item.setTitle(child.getTextContent().trim());
                    break;
                case "link":
                    item.setLink(child.getTextContent().trim());
                    break;
                case "pubDate":
                    item.setPublishDate(child.getTextContent().trim());
                    break;
                case "enclosure":
                case "media:content":
                    if (item.getImage() == null && !child.getAttribute("url").isEmpty()) {
                        item.setImage(child.getAttribute("url"));
                    }
                    break;
                default:
                    break;
            }
        }
        return item;
    }
}

/*
 * Turns a seed XML stream into a list of row objects, one for each element with the tag the method
 * asks for, in document order. Each public method opens a pull parser over the stream with
 * newParser and calls nextElement until it returns false. For each match it builds one object from
 * that element's attributes, and intAttribute reads the numeric columns. Elements with any other
 * tag, such as the root, are passed over, so a file with only a root element gives an empty list.
 * Each call reads its stream up to the end of the document or up to the first error.
 */
package com.belberen.dulcesjaponeses.data;

import android.util.Xml;

import com.belberen.dulcesjaponeses.dao.Category;
import com.belberen.dulcesjaponeses.dao.Flavor;
import com.belberen.dulcesjaponeses.dao.Sweet;
import com.belberen.dulcesjaponeses.dao.SweetFlavor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the seed data of the assets folder xml/, where every row is one element with its
 * columns as attributes, for example {@code <sweet id="1" name="mochi" category="1" />}.
 * A malformed file is reported as an IOException, as a failing stream is.
 */
public class XMLParser {

    public List<Category> parseCategoriesXML(InputStream xml) throws IOException {
        List<Category> categories = new ArrayList<>();
        XmlPullParser parser = newParser(xml);
        while (nextElement(parser, "category")) {
            // A missing name attribute gives a null name, while a missing or non-numeric id stops
            // the parse with an IOException from intAttribute.
            categories.add(new Category(intAttribute(parser, "id"), parser.getAttributeValue(null, "name")));
        }
        return categories;
    }

    public List<Sweet> parseSweetsXML(InputStream xml) throws IOException {
        List<Sweet> sweets = new ArrayList<>();
        XmlPullParser parser = newParser(xml);
        while (nextElement(parser, "sweet")) {
            Sweet sweet = new Sweet(intAttribute(parser, "id"), parser.getAttributeValue(null, "name"));
            sweet.setIdCategory(intAttribute(parser, "category"));
            sweets.add(sweet);
        }
        return sweets;
    }

    public List<Flavor> parseFlavorsXML(InputStream xml) throws IOException {
        List<Flavor> flavors = new ArrayList<>();
        XmlPullParser parser = newParser(xml);
        while (nextElement(parser, "flavor")) {
            Flavor flavor = new Flavor();
            flavor.setId(intAttribute(parser, "id"));
            flavor.setName(parser.getAttributeValue(null, "name"));
            flavors.add(flavor);
        }
        return flavors;
    }

    public List<SweetFlavor> parseSweetsFlavorsXML(InputStream xml) throws IOException {
        List<SweetFlavor> sweetFlavors = new ArrayList<>();
        XmlPullParser parser = newParser(xml);
        while (nextElement(parser, "sweet_flavor")) {
            SweetFlavor sweetFlavor = new SweetFlavor();
            sweetFlavor.setIdSweet(intAttribute(parser, "sweet"));
            sweetFlavor.setIdFlavor(intAttribute(parser, "flavor"));
            sweetFlavors.add(sweetFlavor);
        }
        return sweetFlavors;
    }

    private XmlPullParser newParser(InputStream xml) throws IOException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding tells the parser to work out the encoding from the stream itself.
            parser.setInput(xml, null);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return parser;
    }

    // Moves to the next start tag with this name; false once the document ends.
    private boolean nextElement(XmlPullParser parser, String tag) throws IOException {
        try {
            int event;
            do {
                // Passes over text, end tags and start tags with other names. For
                // "<categories><category id="1" />" the first call skips the categories start tag
                // and stops on category, and the next call runs to END_DOCUMENT and returns false.
                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.START_TAG && tag.equals(parser.getName())));
            return event != XmlPullParser.END_DOCUMENT;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private int intAttribute(XmlPullParser parser, String name) throws IOException {
        try {
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            throw new IOException("Bad " + name + " at line " + parser.getLineNumber(), e);
        }
    }
}

/*
 * Robolectric tests for the seed data. XMLParser is run on each asset file and on broken input.
 * DatabaseHelper's queries are checked against the seeded rows and against the string and drawable
 * resources named after them. onUpgrade is shown to rebuild the tables from the seed. The expected
 * counts are those of the asset files: 3 categories, 7 sweets, 4 flavors and 8 sweet and flavor
 * pairs.
 */
package com.belberen.dulcesjaponeses.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.dao.Category;
import com.belberen.dulcesjaponeses.dao.Flavor;
import com.belberen.dulcesjaponeses.dao.Sweet;
import com.belberen.dulcesjaponeses.dao.SweetFlavor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parserReadsEachAssetFile() throws IOException {
        XMLParser parser = new XMLParser();
        List<Category> categories = parser.parseCategoriesXML(context.getAssets().open("xml/categories.xml"));
        assertEquals(3, categories.size());
        // Index 1 is the second element in file order, so the list keeps the order of the XML.
        assertEquals(2, categories.get(1).getId());
        assertEquals("bebidas", categories.get(1).getName());

        List<Sweet> sweets = parser.parseSweetsXML(context.getAssets().open("xml/sweets.xml"));
        assertEquals(7, sweets.size());
        assertEquals("ramune", sweets.get(3).getName());
        assertEquals(2, sweets.get(3).getIdCategory());

        List<Flavor> flavors = parser.parseFlavorsXML(context.getAssets().open("xml/flavors.xml"));
        assertEquals(4, flavors.size());
        assertEquals("matcha", flavors.get(1).getName());

        List<SweetFlavor> pairs = parser.parseSweetsFlavorsXML(context.getAssets().open("xml/sweets_flavors.xml"));
        assertEquals(8, pairs.size());
        // The seventh pair, at index 6, links sweet 6 to flavor 2.
        assertEquals(6, pairs.get(6).getIdSweet());
        assertEquals(2, pairs.get(6).getIdFlavor());
    }

    @Test
    public void parserReportsMalformedDataAsIOException() {
        XMLParser parser = new XMLParser();
        // The first string ends inside a start tag, which the parser rejects, and the second has a
        // non-numeric id, which intAttribute rejects; both must come out as IOException.
        for (String xml : new String[]{"<categories><category id=\"1\"", "<categories><category id=\"uno\" /></categories>"}) {
            try {
                parser.parseCategoriesXML(new ByteArrayInputStream(xml.getBytes()));
                // Reached only when no exception was thrown, and names the input that got through.
                fail(xml);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void seededQueriesAnswerFromTheAssetsAndResources() {
        DatabaseHelper db = new DatabaseHelper(context);
        ArrayList<Category> categories = db.getCategories();
        assertEquals(3, categories.size());
        assertEquals("wagashi", categories.get(0).getName());
        assertEquals(7, db.getSweets().size());

        // Category 2 holds two sweets with ramune first; its title and thumbnail come from
        // resources looked up by the sweet's name.
        ArrayList<Sweet> drinks = db.getSweetsOfCategory(2);
        assertEquals(2, drinks.size());
        assertEquals("ramune", drinks.get(0).getName());
        assertEquals(context.getString(R.string.title_ramune), drinks.get(0).getTitle());
        assertNotNull(drinks.get(0).getThumbnail());

        Sweet mochi = db.getSweetById(1);
        assertEquals(1, mochi.getIdCategory());
        assertEquals(context.getString(R.string.desc_mochi), mochi.getDescription());
        assertEquals(R.drawable.img_mochi, mochi.getImageResId());
        assertNotNull(mochi.getThumbnail());

        // The basic lookup fills the row columns but decodes no thumbnail.
        Sweet basic = db.getSweetBasicById(1);
        assertEquals("mochi", basic.getName());
        assertNull(basic.getThumbnail());

        // An unknown id gives an empty Sweet, with a null name and id 0, rather than null.
        assertNull(db.getSweetById(99).getName());
        assertEquals(0, db.getSweetBasicById(99).getId());
    }

    @Test
    public void upgradeDropsRuntimeRowsAndReloadsTheSeed() {
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase database = db.getWritableDatabase();
        // Removes every seeded sweet, adds a category outside the seed and then calls onUpgrade
        // directly. Afterwards the counts match the seed again, so both changes have been undone.
        database.delete("Sweets", null, null);
        database.execSQL("INSERT INTO Categories (id, name) VALUES (9, 'extra')");
        db.onUpgrade(database, 1, 2);
        assertEquals(4, DatabaseUtils.queryNumEntries(database, "Flavors"));
        assertEquals(8, DatabaseUtils.queryNumEntries(database, "SweetsFlavors"));
        database.close();

        assertEquals(3, db.getCategories().size());
        assertEquals(7, db.getSweets().size());
    }
}

/*
 * Builds and seeds the local SQLite database of categories, sweets and flavors, then reads it back
 * as model objects. The first time the database is opened, SQLiteOpenHelper calls onCreate, which
 * creates the four tables and fills each one from an XML asset through XMLParser; a version change
 * instead drops and rebuilds everything. Each query method opens the database, runs one query,
 * turns the rows into Category or Sweet objects and closes it again. Sweet rows store only id,
 * name and category, so title, description, image and thumbnail come from app resources whose
 * names are built from the sweet's name.
 */
package com.belberen.dulcesjaponeses.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belberen.dulcesjaponeses.dao.Category;
import com.belberen.dulcesjaponeses.dao.Flavor;
import com.belberen.dulcesjaponeses.dao.Sweet;
import com.belberen.dulcesjaponeses.dao.SweetFlavor;
import com.belberen.dulcesjaponeses.utils.BitmapRender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase nos ayudará a administrar y almacenar nuestra base de datos SQLite
 * con la que vamos a trabajar, esta clase además nos ayudará en todo el
 * proceso para almacenar y consultar los datos.
 * <p>
 * La clase helper para una base de datos esta definida por reglas básicas
 * que son:
 * <p>
 * Extender nuestra clase a la clase SQLiteOpenHelper
 * Implementar el constructor y simplemente llamar al constructor al superclass.
 * Override the onCreate() method
 * Override the onUpgrade() method
 * <p>
 * El constructor de la superclase necesita como parámetro el nombre de la base de datos,
 * versión de la misma, y el contexto en el que se ejecuta.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // Definiciones iniciales para nuestra base de datos
    private static final String DATABASE_NAME = "DBDulcesJaponeses";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which throws away all stored rows
     * and reloads the XML seed data.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept for the whole life of the helper: the seed methods use it to open assets, and the query
     * methods use it to resolve resource ids by name.
     */
    private Context context;

    // Elementos para crear las tablas necesarios para almacenar todo
    private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE Categories " +
            "(id INTEGER PRIMARY KEY, name TEXT)";
    /**
     * idcat points at Categories.id; insertAll loads categories before sweets so each reference
     * names a row that already exists.
     */
    private static final String CREATE_TABLE_SWEETS = "CREATE TABLE Sweets " +
            "(id INTEGER PRIMARY KEY, name TEXT, idcat INTEGER," +
            " FOREIGN KEY(idcat) REFERENCES Categories(id))";
    private static final String CREATE_TABLE_FLAVORS = "CREATE TABLE Flavors " +
            "(id INTEGER PRIMARY KEY, name TEXT)";
    /**
     * Has no primary key or unique constraint, so a pair repeated in the XML is stored as two
     * identical rows.
     */
    private static final String CREATE_TABLE_SWEETS_FLAVORS = "CREATE TABLE SweetsFlavors " +
            "(idsweet INTEGER, idflavor INTEGER," +
            "FOREIGN KEY(idsweet) REFERENCES Sweets(id)," +
            "FOREIGN KEY(idflavor) REFERENCES Flavors(id))";

    // Elementos para eliminar las tablas en caso de actualización
    private static final String DROP_TABLE_CATEGORIES = "DROP TABLE IF EXISTS Categories";
    /**
     * IF EXISTS lets onUpgrade run even when a table was never created, instead of failing on the
     * missing name.
     */
    private static final String DROP_TABLE_SWEETS = "DROP TABLE IF EXISTS Sweets";
    private static final String DROP_TABLE_FLAVORS = "DROP TABLE IF EXISTS Flavors";
    private static final String DROP_TABLE_SWEETS_FLAVORS = "DROP TABLE IF EXISTS SweetsFlavors";

    // Necesitamos el contexto para acceder a los recursos y al nombre del paquete desde donde se ejecuta
    public DatabaseHelper(Context context) {
        // The null factory means queries return the platform's default Cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // En esta parte ya como se indicó arriba usamos los comandos ya definidos
        // para crear nuestras tablas y rellenar nuestros datos
        db.execSQL(CREATE_TABLE_CATEGORIES);
        // Tables are created in dependency order: Categories, then Sweets, which refers to it,
        // then Flavors, then the link table, which refers to both.
        db.execSQL(CREATE_TABLE_SWEETS);
        db.execSQL(CREATE_TABLE_FLAVORS);
        db.execSQL(CREATE_TABLE_SWEETS_FLAVORS);
        // SQLiteOpenHelper runs onCreate inside a transaction, so the seed inserts are committed
        // together with the table creation.
        insertAll(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cuando la versión de la base de datos cambia, elimina todas las tablas con el nombre
        // definido, entonces generamos la base de datos a partir de allí
        db.execSQL(DROP_TABLE_CATEGORIES);
        db.execSQL(DROP_TABLE_SWEETS);
        db.execSQL(DROP_TABLE_FLAVORS);
        db.execSQL(DROP_TABLE_SWEETS_FLAVORS);

        db.execSQL(CREATE_TABLE_CATEGORIES);
        db.execSQL(CREATE_TABLE_SWEETS);
        db.execSQL(CREATE_TABLE_FLAVORS);
        db.execSQL(CREATE_TABLE_SWEETS_FLAVORS);

        insertAll(db);
    }

    // Estas funciones ayudan a traer información de nuestros archivos
    private void insertCategoriesFromXML(SQLiteDatabase db){
        // One ContentValues is reused for all rows; every row puts the same keys, so each put
        // replaces the previous row's value before the insert.
        XMLParser parser = new XMLParser();
        ContentValues contentValues = new ContentValues();
        try {
            InputStream xml = context.getAssets().open("xml/categories.xml");
            List<Category> categories = parser.parseCategoriesXML(xml);
            for(Category category: categories){
                contentValues.put("id", category.getId());
                contentValues.put("name", category.getName());
                // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a
                // constraint, so a repeated id in the XML is silently skipped.
                db.insert("Categories", null, contentValues);
            }
            xml.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void insertSweetsFromXML(SQLiteDatabase db){
        XMLParser parser = new XMLParser();
        ContentValues contentValues = new ContentValues();
        try {
            InputStream xml = context.getAssets().open("xml/sweets.xml");
            List<Sweet> sweets = parser.parseSweetsXML(xml);
            for(Sweet sweet: sweets){
                contentValues.put("id", sweet.getId());
                contentValues.put("name", sweet.getName());
                // idcat is stored as given; no check here confirms that the category id exists.
                contentValues.put("idcat", sweet.getIdCategory());
                db.insert("Sweets", null, contentValues);
            }
            xml.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void insertFlavorsFromXML(SQLiteDatabase db){
        XMLParser parser = new XMLParser();
        ContentValues contentValues = new ContentValues();
        try {
            InputStream xml = context.getAssets().open("xml/flavors.xml");
            List<Flavor> flavors = parser.parseFlavorsXML(xml);
            for(Flavor flavor: flavors){
                contentValues.put("id", flavor.getId());
                contentValues.put("name", flavor.getName());
                db.insert("Flavors", null, contentValues);
            }
            xml.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void insertSweetsFlavorsFromXML(SQLiteDatabase db){
        XMLParser parser = new XMLParser();
        ContentValues contentValues = new ContentValues();
        try {
            InputStream xml = context.getAssets().open("xml/sweets_flavors.xml");
            List<SweetFlavor> sweetFlavors = parser.parseSweetsFlavorsXML(xml);
            for(SweetFlavor sweetFlavor: sweetFlavors){
                // Both columns are written on every pass, so no value is left over from the
                // previous pair.
                contentValues.put("idsweet", sweetFlavor.getIdSweet());
                contentValues.put("idflavor", sweetFlavor.getIdFlavor());
                db.insert("SweetsFlavors", null, contentValues);
            }
            xml.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Esta función ayuda a llenar nuestras tablas con nuestra información desde XML
    private void insertAll(SQLiteDatabase db){
        // The order matches the references: categories and flavors exist before sweets and links
        // are inserted. Each step catches its own IOException, so a failure in one file does not
        // stop the others.
        insertCategoriesFromXML(db);
        insertSweetsFromXML(db);
        insertFlavorsFromXML(db);
        insertSweetsFlavorsFromXML(db);
    }

    /**
     * CONSULTAS
     */

    public ArrayList<Category> getCategories(){
        // Returns an empty list when the table has no rows. The first call to getWritableDatabase
        // may itself trigger onCreate or onUpgrade before the query runs.
        ArrayList<Category> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("Categories", new String[]{"id", "name"},
                null, null, null, null, null);
        while (cursor.moveToNext()){
            // Both columns were named in the projection, so getColumnIndex finds them here.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            list.add(new Category(id, name));
        }
        cursor.close();
        // The database is closed after every call; each query method reopens it through the
        // helper.
        db.close();
        return list;
    }

    public ArrayList<Sweet> getSweets(){
        // Every row needs four resources derived from its name; for a name x these are string
        // title_x, string desc_x, drawable img_x and drawable ic_x.
        Resources resources = context.getResources();
        int identifier;
        ArrayList<Sweet> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("Sweets", new String[]{"id", "name", "idcat"},
                null, null, null, null, null);
        while (cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int idCategory = cursor.getInt(cursor.getColumnIndex("idcat"));

            Sweet sweet = new Sweet(id, name);

            sweet.setIdCategory(idCategory);
            // getIdentifier returns 0 when no resource has that name, and getString(0) throws
            // Resources.NotFoundException, so a sweet without its title_ or desc_ string aborts
            // the whole list.
            identifier = resources.getIdentifier("title_" + name,
                    "string", context.getPackageName());
            sweet.setTitle(resources.getString(identifier));
            identifier = resources.getIdentifier("desc_" + name,
                    "string", context.getPackageName());
            sweet.setDescription(resources.getString(identifier));
            identifier = resources.getIdentifier("img_" + name,
                    "drawable", context.getPackageName());
            // Only the id of the large image is stored; it is 0 if img_ is absent, and the image
            // is not loaded here.
            sweet.setImageResId(identifier);
            identifier = resources.getIdentifier("ic_" + name,
                    "drawable", context.getPackageName());
            // The thumbnail is built for every row before the list is returned, so the cost of
            // this call grows with the number of sweets.
            sweet.setThumbnail(BitmapRender.decodeSampledBitmapFromResource(resources, identifier, 1));
            list.add(sweet);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * categoryId is passed as a bound argument to the idcat=? filter; a null argument throws on
     * toString. No rows gives an empty list.
     */
    public ArrayList<Sweet> getSweetsOfCategory(Integer categoryId){
        Resources resources = context.getResources();
        int identifier;
        ArrayList<Sweet> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("Sweets", new String[]{"id", "name", "idcat"},
                "idcat=?", new String[]{categoryId.toString()}, null, null, null);
        while (cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            Sweet sweet = new Sweet(id, name);

            // The idcat column is fetched but not read; the argument is used, because the filter
            // guarantees every row has that category.
            sweet.setIdCategory(categoryId);
            identifier = resources.getIdentifier("title_" + name,
                    "string", context.getPackageName());
            sweet.setTitle(resources.getString(identifier));
            identifier = resources.getIdentifier("desc_" + name,
                    "string", context.getPackageName());
            sweet.setDescription(resources.getString(identifier));
            identifier = resources.getIdentifier("img_" + name,
                    "drawable", context.getPackageName());
            sweet.setImageResId(identifier);
            identifier = resources.getIdentifier("ic_" + name,
                    "drawable", context.getPackageName());
            sweet.setThumbnail(BitmapRender.decodeSampledBitmapFromResource(resources, identifier, 1));
            list.add(sweet);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * When no row matches, the method returns the no-argument Sweet created at the start rather
     * than null, so callers get an object with default field values.
     */
    public Sweet getSweetById(Integer sweetId){
        Resources resources = context.getResources();
        int identifier;
        Sweet sweet = new Sweet();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("Sweets", new String[]{"id", "name", "idcat"},
                "id=?", new String[]{sweetId.toString()}, null, null, null);
        // id is the primary key, so at most one row matches and moveToFirst reads it.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // The returned object takes its id from the argument, which equals the stored id
            // because of the filter.
            sweet = new Sweet(sweetId, name);

            sweet.setIdCategory(cursor.getInt(cursor.getColumnIndex("idcat")));
            identifier = resources.getIdentifier("title_" + name,
                    "string", context.getPackageName());
            sweet.setTitle(resources.getString(identifier));
            identifier = resources.getIdentifier("desc_" + name,
                    "string", context.getPackageName());
            sweet.setDescription(resources.getString(identifier));
            identifier = resources.getIdentifier("img_" + name,
                    "drawable", context.getPackageName());
            sweet.setImageResId(identifier);
            identifier = resources.getIdentifier("ic_" + name,
                    "drawable", context.getPackageName());
            sweet.setThumbnail(BitmapRender.decodeSampledBitmapFromResource(resources, identifier, 1));
        }
        cursor.close();
        db.close();
        return sweet;
    }

    /**
     * Same lookup and fallback as getSweetById, but it fills only title, description, category and
     * image id and never builds the ic_ thumbnail, so it avoids that per-call cost.
     */
    public Sweet getSweetBasicById(Integer sweetId){
        Resources resources = context.getResources();
        int identifier;
        Sweet sweet = new Sweet();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("Sweets", new String[]{"id", "name", "idcat"},
                "id=?", new String[]{sweetId.toString()}, null, null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            sweet = new Sweet(sweetId, name);

            sweet.setIdCategory(cursor.getInt(cursor.getColumnIndex("idcat")));
            identifier = resources.getIdentifier("title_" + name,
                    "string", context.getPackageName());
            sweet.setTitle(resources.getString(identifier));
            identifier = resources.getIdentifier("desc_" + name,
                    "string", context.getPackageName());
            sweet.setDescription(resources.getString(identifier));
            identifier = resources.getIdentifier("img_" + name,
                    "drawable", context.getPackageName());
            sweet.setImageResId(identifier);
        }
        cursor.close();
        db.close();
        return sweet;
    }

}

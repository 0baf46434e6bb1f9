/*
 * Builds the schema for a single Record table of twelve columns, opens it through YELUtilsSQLite
 * at a file in the app's database folder, and hands out one RecordFactory bound to that helper.
 * The constructor does all the setup, so getRecordDB can only be used after it. If opening fails,
 * a toast is shown and sqlHelper stays null, and getRecordDB then passes that null on to the
 * factory.
 */
package com.welvirex.dearfutureself.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.constants.Defaults;
import com.welvirex.dearfutureself.database.factory.RecordFactory;
import com.welvirex.dearfutureself.database.interfaces.OnRecordListener;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class Databases {

    private static final String DATABASE_NAME = "DearFutureSelf";
    /**
     * Passed along with an upgrade callback whose body is empty, so raising this number adds no
     * migration step from this class.
     */
    private static final int DATABASE_VERSION = 2;

    private YELUtilsSQLite sqlHelper;
    private Context context;

    private RecordFactory mRecordFactory;


    public Databases(Context context) {
        this.context = context;

        initialize(context);
    }

    private Context getContext() {
        return context;
    }

    private YELUtilsSQLite getSqlHelper() {
        return sqlHelper;
    }

    private void initialize(Context context) {
        YELUtilsSQLite.FieldProperty primaryKey = new YELUtilsSQLite.FieldProperty(false, true, true);
        YELUtilsSQLite.FieldProperty defaultField = new YELUtilsSQLite.FieldProperty(false, false, false);

        // The table and field names here must match RecordContract, which repeats them as
        // constants, including the capital S in "Subject".
        YELUtilsSQLite.Table record = new YELUtilsSQLite.Table("Record");
        record.add(new YELUtilsSQLite.Field("uid", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("userId", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("createdDate", YELUtilsSQLite.FieldType.DATETIME, defaultField));
        record.add(new YELUtilsSQLite.Field("futureDate", YELUtilsSQLite.FieldType.DATETIME, defaultField));
        record.add(new YELUtilsSQLite.Field("label", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("localFilename", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("remoteFilename", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("toEmail", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("Subject", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("message", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("privacy", YELUtilsSQLite.FieldType.TEXT, defaultField));
        record.add(new YELUtilsSQLite.Field("uploaded", YELUtilsSQLite.FieldType.BOOLEAN, defaultField));

        ArrayList<YELUtilsSQLite.Table> tables = new ArrayList<>();
        tables.add(record);

        try {

            // The path is the app folder for DEFAULT_DB_FOLDER plus "/DearFutureSelf", so the
            // database file lives in its own subfolder.
            String sDBFile = Tools.getAppFolder(context, Defaults.DEFAULT_DB_FOLDER).getPath() + "/" + DATABASE_NAME;
            sqlHelper = new YELUtilsSQLite(context, sDBFile, tables, DATABASE_VERSION,
                    new YELUtilsSQLite.OnUpgradeResponse() {
                        @Override
                        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

                        }
                    });

        } catch (Exception ex) {
            Toast.makeText(context, context.getResources().getString(R.string.database_corrupted), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Creates the factory on the first call and returns the same instance afterwards. Errors it
     * reports go to a listener that drops them.
     */
    public RecordFactory getRecordDB() {
        if (mRecordFactory == null) {
            mRecordFactory = new RecordFactory(getContext(), getSqlHelper());
            mRecordFactory.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onError(String sMethod, String sError) {

                }
            });
        }
        return mRecordFactory;
    }

}

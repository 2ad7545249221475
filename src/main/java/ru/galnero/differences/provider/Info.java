/*
 * Serves three SQLite tables (stages, errors and chapters) through the DatabaseHelper created in
 * onCreate. URI_MATCHER maps each table path to a list code and each path with a numeric id to an
 * item code. query, getType, insert, delete and update switch on that code. A query whose first
 * projection column is "_count" returns a row count instead of rows. Other queries register the
 * request URI on the cursor, and every successful write calls notifyChange. That call lets open
 * cursors refresh. Inserts are accepted only for the stages and errors tables.
 */
package ru.galnero.differences.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;

import ru.galnero.differences.fivedef.DatabaseHelper;
import ru.galnero.differences.fivedef.view.StringHelper;

public class Info extends ContentProvider {

    /**
     * Created in onCreate, which the platform runs before any query or write, so every method
     * below expects it to be set. Each call opens the database through it.
     */
    public DatabaseHelper dbHelper;

    /**
     * Each map lists a table's columns, mapped to themselves. The query builder uses it to expand
     * a null projection to all these columns and to refuse a requested column that is not a key.
     */
    public static HashMap<String, String> STAGES_PROJECTION_MAP;
    public static HashMap<String, String> ERRORS_PROJECTION_MAP;
    public static HashMap<String, String> CHAPTERS_PROJECTION_MAP;

    /**
     * Filled in the static block at class load. A bare table path yields its list code, the path
     * plus a number yields its item code, and any other URI yields UriMatcher.NO_MATCH.
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * Same authority and paths that the matcher registers; insert appends new row ids to these to
     * build item URIs.
     */
    public static final Uri CHAPTERS_URI = Uri.parse("content://ru.galnero.differences.provider.Info/chapters"),
            ERRORS_URI = Uri.parse("content://ru.galnero.differences.provider.Info/errors"),
            STAGES_URI = Uri.parse("content://ru.galnero.differences.provider.Info/stages");

    /**
     * Codes returned by URI_MATCHER; they only need to differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    private static final int STAGES = 1;
    private static final int STAGE_ID = 2;
    private static final int ERRORS = 3;
    private static final int ERROR_ID = 4;
    private static final int CHAPTER_ID = 5;
    private static final int CHAPTERS = 6;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String clause, String[] clauseArgs, String sortOrder) {
        Cursor c;

        // An empty string becomes null so the per-table default ordering below applies.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = null;
        }
        // Count mode: the result is one row holding the number of rows that match clause, and any
        // further projection entries are ignored.
        if (projection != null && projection.length > 0 && "_count".equals(projection[0])) {
            String table;
            // Item URIs only pick the table here; their id segment is not added to the count's
            // filter. An unmatched URI counts the chapters table instead of failing.
            switch (URI_MATCHER.match(uri)) {
                case STAGE_ID:
                case STAGES:
                    table = "stages";
                    break;
                case ERROR_ID:
                case ERRORS:
                    table = "errors";
                    break;
                case CHAPTER_ID:
                case CHAPTERS:
                    table = "chapters";
                    break;
                default:
                    table = "chapters";
                    break;
            }
            SQLiteQueryBuilder countBuilder = new SQLiteQueryBuilder();
            countBuilder.setTables(table);
            // Strict mode has the builder check the selection before running it; with no
            // projection map set, the COUNT expression passes through as written.
            countBuilder.setStrict(true);
            // This cursor gets no notification URI, so it does not refresh after later changes.
            c = countBuilder.query(dbHelper.getReadableDatabase(), new String[]{"COUNT (*) AS _count"},
                    clause, clauseArgs, null, null, null);
        } else {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (URI_MATCHER.match(uri)) {
                case CHAPTER_ID:
                    // Default orders apply only when the caller gave none: ids ascending for
                    // chapters and errors, and order_id then image_nr for stages.
                    if (sortOrder == null) {
                        sortOrder = "_id ASC";
                    }
                    qb.setTables("chapters");
                    qb.setProjectionMap(CHAPTERS_PROJECTION_MAP);
                    // The matcher's # accepts only digits, so segment 1 is the numeric id. The
                    // builder joins this condition to the caller's clause with AND.
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                case CHAPTERS:
                    if (sortOrder == null) {
                        sortOrder = "_id ASC";
                    }
                    qb.setTables("chapters");
                    qb.setProjectionMap(CHAPTERS_PROJECTION_MAP);
                    break;
                case STAGES:
                    if (sortOrder == null) {
                        sortOrder = "order_id ASC,image_nr ASC";
                    }
                    qb.setTables("stages");
                    qb.setProjectionMap(STAGES_PROJECTION_MAP);
                    break;
                case STAGE_ID:
                    if (sortOrder == null) {
                        sortOrder = "order_id ASC,image_nr ASC";
                    }
                    qb.setTables("stages");
                    qb.setProjectionMap(STAGES_PROJECTION_MAP);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                case ERRORS:
                    if (sortOrder == null) {
                        sortOrder = "_id ASC";
                    }
                    qb.setTables("errors");
                    qb.setProjectionMap(ERRORS_PROJECTION_MAP);
                    break;
                case ERROR_ID:
                    if (sortOrder == null) {
                        sortOrder = "_id ASC";
                    }
                    qb.setTables("errors");
                    qb.setProjectionMap(ERRORS_PROJECTION_MAP);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                // Unknown URIs throw here, unlike in the count branch above.
                default:
                    throw new IllegalArgumentException(UriMessages.concatWithUri("Unknown URI ", uri));
            }
            // No grouping or having; projection passes through the table's projection map.
            c = qb.query(dbHelper.getReadableDatabase(), projection, clause, clauseArgs, null, null, sortOrder);
            // Observers of the request URI are told when a write calls notifyChange on it, so the
            // cursor can reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case STAGES:
                return "vnd.android.cursor.dir/vnd.stages.stagedata";
            case STAGE_ID:
                return "vnd.android.cursor.item/vnd.stages.stagedata";
            case ERRORS:
                return "vnd.android.cursor.dir/vnd.errors.errorsdata";
            case ERROR_ID:
                return "vnd.android.cursor.item/vnd.errors.errordata";
            case CHAPTER_ID:
                return "vnd.android.cursor.item/vnd.chapters.chdata";
            case CHAPTERS:
                return "vnd.android.cursor.dir/vnd.chapters.chsdata";
            default:
                throw new IllegalArgumentException(StringHelper.concatUri("Unknown URI ", uri));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the stages and errors table URIs accept inserts; item URIs and chapters throw here.
        if (URI_MATCHER.match(uri) != STAGES && URI_MATCHER.match(uri) != ERRORS) {
            throw new IllegalArgumentException(StringHelper.concatUri("Unknown URI ", uri));
        }
        ContentValues values;
        // A null argument becomes an empty ContentValues. With "_id" as the null-column hack, the
        // insert then still adds a row that holds only default values.
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (URI_MATCHER.match(uri) == STAGES) {
            // SQLiteDatabase.insert returns -1 on failure, so the check fails and control falls
            // through to the SQLException. On success, row 42 yields the item URI .../stages/42,
            // and observers of that URI are notified.
            long rowId = db.insert("stages", "_id", values);
            if (rowId > 0) {
                Uri stageUri = ContentUris.withAppendedId(STAGES_URI, rowId);
                getContext().getContentResolver().notifyChange(stageUri, null);
                return stageUri;
            }
        }
        if (URI_MATCHER.match(uri) == ERRORS) {
            long rowId = db.insert("errors", "_id", values);
            if (rowId > 0) {
                Uri errorUri = ContentUris.withAppendedId(ERRORS_URI, rowId);
                getContext().getContentResolver().notifyChange(errorUri, null);
                return errorUri;
            }
        }

        // Reached only when the matching insert produced no positive row id.
        throw new SQLException(StringHelper.concatUri("Failed to insert row into ", uri));
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        // For the table URIs a null where removes every row of the table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted;
        String segment;
        switch (URI_MATCHER.match(uri)) {
            case STAGES:
                rowsDeleted = db.delete("stages", where, args);
                break;

            case STAGE_ID:
                // The id is prefixed to the caller's condition. For example, errors/7 with where
                // "found=1" gives "_id=7 AND (found=1)", and args bind only placeholders inside
                // where.
                segment = uri.getPathSegments().get(1);
                rowsDeleted = db.delete("stages", StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;

            case CHAPTERS:
                rowsDeleted = db.delete("chapters", where, args);
                break;

            case CHAPTER_ID:
                segment = uri.getPathSegments().get(1);
                rowsDeleted = db.delete("chapters", StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;

            case ERRORS:
                rowsDeleted = db.delete("errors", where, args);
                break;

            case ERROR_ID:
                segment = uri.getPathSegments().get(1);
                rowsDeleted = db.delete("errors", StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;

            default:
                throw new IllegalArgumentException(UriMessages.concatWithUri("Unknown URI ", uri));
        }

        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated;
        String segment;
        // Table and id handling match delete; for table URIs a null where updates every row.
        switch (URI_MATCHER.match(uri)) {

            case STAGES:
                rowsUpdated = db.update("stages", values, where, args);
                break;

            case STAGE_ID:
                segment = uri.getPathSegments().get(1);
                rowsUpdated = db.update("stages", values, StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;
            case CHAPTERS:
                rowsUpdated = db.update("chapters", values, where, args);
                break;

            case CHAPTER_ID:
                segment = uri.getPathSegments().get(1);
                rowsUpdated = db.update("chapters", values, StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;
            case ERRORS:
                rowsUpdated = db.update("errors", values, where, args);
                break;

            case ERROR_ID:
                segment = uri.getPathSegments().get(1);
                rowsUpdated = db.update("errors", values, StringBuilders.newBuilderWithPair("_id=", segment)
                        .append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
                        .toString(), args);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notification goes through the helper's context rather than getContext(); observers are
        // told even when rowsUpdated is 0.
        dbHelper.context.getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    static {
        // Runs once at class load, before any provider method; # in a path matches one numeric
        // segment.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "stages", STAGES);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "stages/#", STAGE_ID);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "errors", ERRORS);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "errors/#", ERROR_ID);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "chapters", CHAPTERS);
        URI_MATCHER.addURI("ru.galnero.differences.provider.Info", "chapters/#", CHAPTER_ID);

        // Keys are the column names callers may request and values the SQL used for them,
        // identical here.
        STAGES_PROJECTION_MAP = new HashMap<>();
        STAGES_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        STAGES_PROJECTION_MAP.put("image_nr", "image_nr");
        STAGES_PROJECTION_MAP.put("score", "score");
        STAGES_PROJECTION_MAP.put("max", "max");
        STAGES_PROJECTION_MAP.put("completed", "completed");
        STAGES_PROJECTION_MAP.put("no_hearts", "no_hearts");
        STAGES_PROJECTION_MAP.put("no_hints", "no_hints");
        STAGES_PROJECTION_MAP.put("time_spent", "time_spent");
        STAGES_PROJECTION_MAP.put("locked", "locked");
        STAGES_PROJECTION_MAP.put("order_id", "order_id");
        STAGES_PROJECTION_MAP.put("wascompleted", "wascompleted");
        STAGES_PROJECTION_MAP.put("chapter_id", "chapter_id");

        ERRORS_PROJECTION_MAP = new HashMap<>();
        ERRORS_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        ERRORS_PROJECTION_MAP.put("left_side", "left_side");
        ERRORS_PROJECTION_MAP.put("top_side", "top_side");
        ERRORS_PROJECTION_MAP.put("right_side", "right_side");
        ERRORS_PROJECTION_MAP.put("bottom_side", "bottom_side");
        ERRORS_PROJECTION_MAP.put("stage_id", "stage_id");
        ERRORS_PROJECTION_MAP.put("found", "found");

        CHAPTERS_PROJECTION_MAP = new HashMap<>();
        CHAPTERS_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        CHAPTERS_PROJECTION_MAP.put("chapter_id", "chapter_id");
        CHAPTERS_PROJECTION_MAP.put("no_images", "no_images");
    }
}

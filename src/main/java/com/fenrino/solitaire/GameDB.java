package com.fenrino.solitaire;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The saved game in progress: where each of the 52 cards lies (table savegame) and the undo
 * history, oldest first (table undos).
 */
public class GameDB {

    private static final String DB_NAME = "solitaire.db";
    private static final int DB_VERSION = 1;

    /**
     * Set when the database file had to be created, i.e. on the first run.
     */
    public static boolean newDB = false;

    private final Helper helper;
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE savegame (cardIndex INTEGER, suit INTEGER, rank INTEGER, stack INTEGER,"
                    + " posInStack INTEGER, faceUp INTEGER)");
            db.execSQL("CREATE TABLE undos (id INTEGER PRIMARY KEY AUTOINCREMENT, fromStack INTEGER,"
                    + " toStack INTEGER, count INTEGER)");
            newDB = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public GameDB(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    /**
     * Returns false if no transaction could be started; then nothing should be written.
     */
    public boolean beginTransaction() {
        try {
            db.beginTransaction();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Commits everything written since beginTransaction.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The saved cards in card order, or an empty list when there is no save.
     */
    public ArrayList<SaveGameCard> loadGame() {
        ArrayList<SaveGameCard> cards = new ArrayList<SaveGameCard>();
        Cursor c = db.query("savegame", new String[]{"cardIndex", "suit", "rank", "stack", "posInStack", "faceUp"},
                null, null, null, null, "cardIndex");
        try {
            while (c.moveToNext()) {
                cards.add(new SaveGameCard(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)));
            }
        } finally {
            c.close();
        }
        return cards;
    }

    /**
     * Replaces the saved cards.
     */
    public void saveGame(ArrayList<SaveGameCard> cards) {
        db.delete("savegame", null, null);
        for (SaveGameCard sc : cards) {
            ContentValues v = new ContentValues();
            v.put("cardIndex", sc.cardIndex);
            v.put("suit", sc.suit);
            v.put("rank", sc.rank);
            v.put("stack", sc.stack);
            v.put("posInStack", sc.posInStack);
            v.put("faceUp", sc.faceUp);
            db.insert("savegame", null, v);
        }
    }

    /**
     * The card indexes saved on one stack, bottom card first, or null when the stack is empty.
     */
    public int[] getCardIndexesForStack(int stack) {
        Cursor c = db.query("savegame", new String[]{"cardIndex"}, "stack = ?",
                new String[]{String.valueOf(stack)}, null, null, "posInStack");
        try {
            if (c.getCount() == 0) {
                return null;
            }
            int[] indexes = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                indexes[i++] = c.getInt(0);
            }
            return indexes;
        } finally {
            c.close();
        }
    }

    public void deleteSaveGame() {
        db.delete("savegame", null, null);
    }

    /**
     * The undo history, oldest move first.
     */
    public ArrayList<Move> loadUndos() {
        ArrayList<Move> moves = new ArrayList<Move>();
        Cursor c = db.query("undos", new String[]{"fromStack", "toStack", "count"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                moves.add(new Move(c.getInt(0), c.getInt(1), c.getInt(2)));
            }
        } finally {
            c.close();
        }
        return moves;
    }

    /**
     * Replaces the undo history; moves must be oldest first.
     */
    public void saveUndos(ArrayList<Move> moves) {
        db.delete("undos", null, null);
        for (Move m : moves) {
            ContentValues v = new ContentValues();
            v.put("fromStack", m.fromStack);
            v.put("toStack", m.toStack);
            v.put("count", m.count);
            db.insert("undos", null, v);
        }
    }

    public void deleteUndos() {
        db.delete("undos", null, null);
    }
}

/*
 * Keeps the whole accounting store in one SQLite database: the company profile, financial years,
 * ledgers, double-entry vouchers and inventory products. Money is held as integer paise and
 * quantities as integer milli-units. Vouchers are written either by saveVoucher, which takes
 * balanced Dr/Cr entries, or by saveInvoiceVoucher, which builds its entries from item lines and
 * records stock movements. Each save runs in one transaction, so a failing row rolls back
 * everything. Stock is never stored; it is derived from opening quantities plus movements.
 * nextVoucherNumber and currentFinancialYear supply the number and year values that callers pass
 * into the save methods.
 */
package in.taldeza.dlineaccounting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "dline_accounting.db";
    public static final String SETTING_SALES_STOCK_WARNING = "sales_stock_warning";

    /**
     * Schema version 3; onUpgrade compares against it to decide which steps an existing install
     * still needs, so any schema change must raise this number and add a matching branch there.
     */
    public AppDatabase(Context context) { super(context, DB_NAME, null, 3); }

    /**
     * SQLite leaves foreign-key enforcement off on each connection by default, so enabling it here
     * is what makes the ON DELETE CASCADE clauses fire; deleteVoucher depends on this to remove
     * dependent rows.
     */
    @Override public void onConfigure(SQLiteDatabase db) { db.setForeignKeyConstraintsEnabled(true); }

    /**
     * Runs only on a fresh install. It builds the full current schema, reusing the same inventory
     * helper the upgrade path uses, then seeds the fixed ledger groups and voucher types.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE company(id INTEGER PRIMARY KEY, name TEXT NOT NULL, address TEXT, city TEXT, state TEXT, pin TEXT, mobile TEXT, email TEXT, gstin TEXT, pan TEXT, fy_start TEXT, fy_end TEXT, currency TEXT, logo_path TEXT)");
        db.execSQL("CREATE TABLE financial_year(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, start_date TEXT NOT NULL, end_date TEXT NOT NULL, is_current INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE ledger_groups(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        // Ledger names are unique, and ensureLedger uses the name as its lookup key; opening
        // balances are integer paise with a separate Dr or Cr side.
        db.execSQL("CREATE TABLE ledgers(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, group_name TEXT, opening_paise INTEGER NOT NULL DEFAULT 0, opening_type TEXT NOT NULL DEFAULT 'Dr', mobile TEXT, address TEXT, gstin TEXT, pan TEXT, email TEXT, notes TEXT)");
        db.execSQL("CREATE TABLE voucher_types(id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE)");
        // A voucher number only has to be unique within its type and financial year, so
        // SAL-25-26-00001 and PUR-25-26-00001 can coexist; a duplicate makes insertOrThrow fail
        // and rolls back the save.
        db.execSQL("CREATE TABLE vouchers(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_number TEXT NOT NULL, voucher_type TEXT NOT NULL, voucher_date TEXT NOT NULL, financial_year TEXT NOT NULL, narration TEXT, reference_number TEXT, attachment_path TEXT, UNIQUE(voucher_number, voucher_type, financial_year))");
        // Each row is one side of a double entry; the save methods write entry_type as the strings
        // Dr and Cr, which the list and search queries filter on.
        db.execSQL("CREATE TABLE voucher_entries(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_id INTEGER NOT NULL, ledger_id INTEGER NOT NULL, entry_type TEXT NOT NULL, amount_paise INTEGER NOT NULL, FOREIGN KEY(voucher_id) REFERENCES vouchers(id) ON DELETE CASCADE, FOREIGN KEY(ledger_id) REFERENCES ledgers(id))");
        db.execSQL("CREATE TABLE voucher_attachments(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_id INTEGER NOT NULL, file_path TEXT NOT NULL, file_name TEXT, mime_type TEXT, FOREIGN KEY(voucher_id) REFERENCES vouchers(id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE app_settings(key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE backup_history(id INTEGER PRIMARY KEY AUTOINCREMENT, backup_date TEXT NOT NULL, backup_path TEXT NOT NULL, app_version TEXT NOT NULL)");
        createInventoryTables(db);
        db.execSQL("CREATE INDEX idx_voucher_date ON vouchers(voucher_date)");
        db.execSQL("CREATE INDEX idx_voucher_type ON vouchers(voucher_type)");
        db.execSQL("CREATE INDEX idx_entry_voucher ON voucher_entries(voucher_id)");
        db.execSQL("CREATE INDEX idx_entry_ledger ON voucher_entries(ledger_id)");
        for (String g : new String[]{"Capital Account","Current Assets","Current Liabilities","Fixed Assets","Investments","Loans and Advances","Sundry Debtors","Sundry Creditors","Cash-in-Hand","Bank Accounts","Direct Income","Indirect Income","Direct Expenses","Indirect Expenses","Sales Accounts","Purchase Accounts","Duties and Taxes"}) db.execSQL("INSERT INTO ledger_groups(name) VALUES(?)", new Object[]{g});
        // Ids 1 to 6 follow this array order, and getVoucherTypes sorts by id, so reordering here
        // changes the order callers see.
        String[] t = {"Receipt","Payment","Sales","Purchase","Journal","Contra"};
        for (int i = 0; i < t.length; i++) db.execSQL("INSERT INTO voucher_types(id,name) VALUES(?,?)", new Object[]{i + 1, t[i]});
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs below version 2 have no inventory tables; creating them now gives voucher_items
        // the product_description column from the start.
        if (oldVersion < 2) {
            createInventoryTables(db);
            // substr from position 6 drops the first five characters, the "EASY " prefix, so "EASY
            // 12" becomes "12".
            db.execSQL("UPDATE vouchers SET voucher_number=substr(voucher_number,6) WHERE voucher_number LIKE 'EASY %'");
        }
        // Limited to versions 2 and up because a version 1 install has just received voucher_items
        // with this column from createInventoryTables, and adding it again would fail as a
        // duplicate column.
        if (oldVersion >= 2 && oldVersion < 3)
            db.execSQL("ALTER TABLE voucher_items ADD COLUMN product_description TEXT");
    }

    /**
     * Every statement uses IF NOT EXISTS, so onCreate and the version 1 upgrade can both call this
     * without conflict.
     */
    private void createInventoryTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS products(id INTEGER PRIMARY KEY AUTOINCREMENT,sku TEXT UNIQUE,name TEXT NOT NULL,description TEXT,hsn TEXT,unit TEXT NOT NULL DEFAULT 'Pcs',opening_qty_milli INTEGER NOT NULL DEFAULT 0,purchase_rate_paise INTEGER NOT NULL DEFAULT 0,sales_rate_paise INTEGER NOT NULL DEFAULT 0,gst_bps INTEGER NOT NULL DEFAULT 0,reorder_qty_milli INTEGER NOT NULL DEFAULT 0,is_active INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS voucher_items(id INTEGER PRIMARY KEY AUTOINCREMENT,voucher_id INTEGER NOT NULL,product_id INTEGER NOT NULL,product_name TEXT NOT NULL,product_description TEXT,hsn TEXT,unit TEXT NOT NULL,quantity_milli INTEGER NOT NULL,rate_paise INTEGER NOT NULL,discount_bps INTEGER NOT NULL,discount_paise INTEGER NOT NULL,gst_bps INTEGER NOT NULL,gst_paise INTEGER NOT NULL,taxable_paise INTEGER NOT NULL,total_paise INTEGER NOT NULL,FOREIGN KEY(voucher_id) REFERENCES vouchers(id) ON DELETE CASCADE,FOREIGN KEY(product_id) REFERENCES products(id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS product_movements(id INTEGER PRIMARY KEY AUTOINCREMENT,voucher_id INTEGER NOT NULL,product_id INTEGER NOT NULL,quantity_milli INTEGER NOT NULL,FOREIGN KEY(voucher_id) REFERENCES vouchers(id) ON DELETE CASCADE,FOREIGN KEY(product_id) REFERENCES products(id))");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voucher_items_voucher ON voucher_items(voucher_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_product_movements_product ON product_movements(product_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_product_movements_voucher ON product_movements(voucher_id)");
    }

    public boolean hasCompany() { try (Cursor c=getReadableDatabase().rawQuery("SELECT COUNT(*) FROM company",null)) {return c.moveToFirst()&&c.getLong(0)>0;} }
    public Cursor getCompany() { return getReadableDatabase().rawQuery("SELECT * FROM company LIMIT 1", null); }
    /**
     * Deletes every row before inserting, inside one transaction, so the table holds at most one
     * company and getCompany's LIMIT 1 sees it; if the insert throws, rollback restores the
     * previous row.
     */
    public long saveCompany(ContentValues v) { SQLiteDatabase db=getWritableDatabase(); db.beginTransaction(); try { db.delete("company",null,null); long id=db.insertOrThrow("company",null,v); db.setTransactionSuccessful(); return id; } finally { db.endTransaction(); } }
    public Cursor getLedgers() { return getReadableDatabase().rawQuery("SELECT * FROM ledgers ORDER BY name", null); }
    /**
     * Stock is opening quantity plus the sum of all movement rows, where sales add negative
     * quantities. For example, an opening of 10000 milli, a purchase of 5000 and a sale of 3000
     * give 12000. Only active products are listed.
     */
    public Cursor getProducts() { return getReadableDatabase().rawQuery("SELECT p.*,p.opening_qty_milli+COALESCE((SELECT SUM(m.quantity_milli) FROM product_movements m WHERE m.product_id=p.id),0) stock_qty_milli FROM products p WHERE p.is_active=1 ORDER BY p.name", null); }
    public long addProduct(ContentValues v) { return getWritableDatabase().insertOrThrow("products",null,v); }
    public int updateProduct(long id,ContentValues v) { return getWritableDatabase().update("products",v,"id=?",new String[]{String.valueOf(id)}); }
    public String getSetting(String key,String fallback) { try(Cursor c=getReadableDatabase().rawQuery("SELECT value FROM app_settings WHERE key=?",new String[]{key})){return c.moveToFirst()?c.getString(0):fallback;} }
    /**
     * key is the primary key, so CONFLICT_REPLACE turns this insert into an upsert that overwrites
     * any earlier value.
     */
    public void setSetting(String key,String value) { ContentValues v=new ContentValues(); v.put("key",key); v.put("value",value); getWritableDatabase().insertWithOnConflict("app_settings",null,v,SQLiteDatabase.CONFLICT_REPLACE); }
    /**
     * The check is on unless the stored value is N in any case; a missing setting falls back to Y,
     * so a fresh database checks stock.
     */
    public boolean isSalesStockWarningEnabled() { return !"N".equalsIgnoreCase(getSetting(SETTING_SALES_STOCK_WARNING,"Y")); }
    /**
     * Uses the same formula as getProducts but without the active filter; an unknown id yields no
     * row and returns 0.
     */
    public long getProductStock(long id) { try(Cursor c=getReadableDatabase().rawQuery("SELECT p.opening_qty_milli+COALESCE((SELECT SUM(m.quantity_milli) FROM product_movements m WHERE m.product_id=p.id),0) FROM products p WHERE p.id=?",new String[]{String.valueOf(id)})){return c.moveToFirst()?c.getLong(0):0;} }
    /**
     * Returns -1 without deleting when any invoice line or stock movement still references the
     * product. Otherwise it returns the count of deleted rows, which is 0 for an unknown id.
     */
    public int deleteProduct(long id) { try(Cursor c=getReadableDatabase().rawQuery("SELECT (SELECT COUNT(*) FROM voucher_items WHERE product_id=?)+(SELECT COUNT(*) FROM product_movements WHERE product_id=?)",new String[]{String.valueOf(id),String.valueOf(id)})){if(c.moveToFirst()&&c.getLong(0)>0)return -1;} return getWritableDatabase().delete("products","id=?",new String[]{String.valueOf(id)}); }

    /**
     * Matches the name ignoring case, so "cash" reuses an existing "Cash". Only when no match
     * exists does it insert a ledger with a zero Dr opening balance in the given group.
     */
    public long ensureLedger(String name,String group) {
        SQLiteDatabase db=getWritableDatabase();
        try(Cursor c=db.rawQuery("SELECT id FROM ledgers WHERE name=? COLLATE NOCASE LIMIT 1",new String[]{name})){if(c.moveToFirst())return c.getLong(0);}
        ContentValues v=new ContentValues(); v.put("name",name); v.put("group_name",group); v.put("opening_paise",0); v.put("opening_type","Dr"); return db.insertOrThrow("ledgers",null,v);
    }

    /**
     * Invoice line as filled by the caller: money in paise, quantity in milli-units, and the
     * discount and GST bps values copied unchanged into voucher_items. Postings use taxablePaise
     * and gstPaise as given and never recompute them from rate and quantity.
     */
    public static class InvoiceItem {public long productId,quantityMilli,ratePaise,discountPaise,gstPaise,taxablePaise,totalPaise;public int discountBps,gstBps;public String productName,productDescription,hsn,unit;}
    /**
     * Posts a Sales or Purchase invoice in one transaction: it validates the lines, optionally
     * checks stock, then writes the header, the balanced ledger entries, and one voucher_items row
     * and one product_movements row per line. Any exception, including overflow from
     * Math.addExact, rolls back every row.
     */
    public long saveInvoiceVoucher(String number,String type,String date,String fy,long partyLedgerId,String narration,String reference,String attachmentPath,List<InvoiceItem> items) {
        if(!"Sales".equals(type)&&!"Purchase".equals(type))throw new IllegalArgumentException("Invoice type must be Sales or Purchase.");
        if(items==null||items.isEmpty())throw new IllegalArgumentException("Add at least one product.");
        SQLiteDatabase db=getWritableDatabase(); db.beginTransaction();
        // Quantities are summed per product before the stock check, so two lines of 1000 milli for
        // the same product need 2000 milli in stock. Purchases skip the check, and so do sales
        // when the setting is off.
        try{long taxable=0,tax=0;HashMap<Long,Long>need=new HashMap<>();for(InvoiceItem i:items){if(i.quantityMilli<=0||i.totalPaise<=0)throw new IllegalArgumentException("Invoice item quantity and amount must be greater than zero.");taxable=Math.addExact(taxable,i.taxablePaise);tax=Math.addExact(tax,i.gstPaise);need.put(i.productId,need.containsKey(i.productId)?Math.addExact(need.get(i.productId),i.quantityMilli):i.quantityMilli);}boolean sales="Sales".equals(type);if(sales&&isSalesStockWarningEnabled()){for(Long p:need.keySet())if(getProductStock(p)<need.get(p))throw new IllegalArgumentException("Insufficient stock for "+productName(db,p)+".");}
        // The total is the sum of all taxable amounts plus all GST; each line's totalPaise only
        // has to be positive and is stored, but it is not used in the postings. The private
        // ensureLedger is used so lookups and inserts join this transaction.
        long total=Math.addExact(taxable,tax),accountLedger=ensureLedger(db,sales?"Sales":"Purchase",sales?"Sales Accounts":"Purchase Accounts");
        // The tax ledger is found or created only when there is GST; the -1 placeholder is never
        // posted because every tax entry is guarded by tax>0.
        long taxLedger=tax==0?-1:ensureLedger(db,sales?"Output GST":"Input GST","Duties and Taxes");
        ContentValues header=new ContentValues();header.put("voucher_number",number);header.put("voucher_type",type);header.put("voucher_date",date);header.put("financial_year",fy);header.put("narration",narration);header.put("reference_number",reference);header.put("attachment_path",attachmentPath);long id=db.insertOrThrow("vouchers",null,header);
        // Example sale: taxable 15000 and GST 2700 give party Dr 17700, Sales Cr 15000 and Output
        // GST Cr 2700, so debits equal credits. A purchase mirrors this with the sides swapped.
        if(sales){insertEntry(db,id,partyLedgerId,"Dr",total);insertEntry(db,id,accountLedger,"Cr",taxable);if(tax>0)insertEntry(db,id,taxLedger,"Cr",tax);}
        else{insertEntry(db,id,accountLedger,"Dr",taxable);if(tax>0)insertEntry(db,id,taxLedger,"Dr",tax);insertEntry(db,id,partyLedgerId,"Cr",total);}
        // Sales are stored as negative quantities and purchases as positive ones, which is what
        // the stock formula in getProducts and getProductStock adds up.
        for(InvoiceItem i:items){ContentValues row=new ContentValues();row.put("voucher_id",id);row.put("product_id",i.productId);row.put("product_name",i.productName);row.put("product_description",i.productDescription);row.put("hsn",i.hsn);row.put("unit",i.unit);row.put("quantity_milli",i.quantityMilli);row.put("rate_paise",i.ratePaise);row.put("discount_bps",i.discountBps);row.put("discount_paise",i.discountPaise);row.put("gst_bps",i.gstBps);row.put("gst_paise",i.gstPaise);row.put("taxable_paise",i.taxablePaise);row.put("total_paise",i.totalPaise);db.insertOrThrow("voucher_items",null,row);ContentValues m=new ContentValues();m.put("voucher_id",id);m.put("product_id",i.productId);m.put("quantity_milli",sales?-i.quantityMilli:i.quantityMilli);db.insertOrThrow("product_movements",null,m);}
        db.setTransactionSuccessful(); return id;}finally{db.endTransaction();}
    }

    /**
     * Same lookup-or-create as the public ensureLedger, but it runs on the caller's database
     * handle so it takes part in the open transaction.
     */
    private long ensureLedger(SQLiteDatabase db,String name,String group){try(Cursor c=db.rawQuery("SELECT id FROM ledgers WHERE name=? COLLATE NOCASE LIMIT 1",new String[]{name})){if(c.moveToFirst())return c.getLong(0);}ContentValues v=new ContentValues();v.put("name",name);v.put("group_name",group);v.put("opening_paise",0);v.put("opening_type","Dr");return db.insertOrThrow("ledgers",null,v);}
    /**
     * Amounts of zero or less are dropped, so an invoice with no GST gets no tax line.
     */
    private void insertEntry(SQLiteDatabase db,long voucher,long ledger,String type,long amount){if(amount<=0)return;ContentValues v=new ContentValues();v.put("voucher_id",voucher);v.put("ledger_id",ledger);v.put("entry_type",type);v.put("amount_paise",amount);db.insertOrThrow("voucher_entries",null,v);}
    /**
     * Falls back to the word "product" so the stock error message still reads sensibly when the id
     * has no row.
     */
    private String productName(SQLiteDatabase db,long id){try(Cursor c=db.rawQuery("SELECT name FROM products WHERE id=?",new String[]{String.valueOf(id)})){return c.moveToFirst()?c.getString(0):"product";}}
    /**
     * Rows come back in insertion order, which matches the order of the invoice lines passed to
     * saveInvoiceVoucher.
     */
    public Cursor getVoucherItems(long voucherId){return getReadableDatabase().rawQuery("SELECT * FROM voucher_items WHERE voucher_id=? ORDER BY id",new String[]{String.valueOf(voucherId)});}
    public long addLedger(ContentValues v) { return getWritableDatabase().insert("ledgers", null, v); }
    public int updateLedger(long id, ContentValues v) { return getWritableDatabase().update("ledgers", v, "id=?", new String[]{String.valueOf(id)}); }
    public boolean ledgerHasTransactions(long id) { try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM voucher_entries WHERE ledger_id=?", new String[]{String.valueOf(id)})) { return c.moveToFirst() && c.getLong(0) > 0; } }
    /**
     * Returns -1 when any voucher entry references the ledger; an opening balance alone does not
     * block deletion.
     */
    public int deleteLedger(long id) { if (ledgerHasTransactions(id)) return -1; return getWritableDatabase().delete("ledgers", "id=?", new String[]{String.valueOf(id)}); }
    public Cursor getLedgerGroups() { return getReadableDatabase().rawQuery("SELECT name FROM ledger_groups ORDER BY name", null); }
    public Cursor getVoucherTypes() { return getReadableDatabase().rawQuery("SELECT name FROM voucher_types ORDER BY id", null); }
    /**
     * debit_paise sums the Dr entries, which equals the voucher total when the voucher balances;
     * it is NULL for a voucher with no Dr entries, because no COALESCE is applied here, unlike in
     * searchVouchers.
     */
    public Cursor getVouchers() { return getReadableDatabase().rawQuery("SELECT v.*, (SELECT SUM(amount_paise) FROM voucher_entries e WHERE e.voucher_id=v.id AND entry_type='Dr') AS debit_paise FROM vouchers v ORDER BY voucher_date DESC, id DESC", null); }

    /**
     * Searches vouchers by number, type, reference, narration, year, date,
     * ledger, amount and product. Up to eight words are ANDed together.
     */
    public Cursor searchVouchers(String query) {
        // A blank query splits into a single empty word, which is skipped; that leaves no WHERE
        // clause and returns the newest 100 vouchers.
        String[] words = query == null ? new String[0] : query.trim().split("\\s+");
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Words past the eighth are ignored, and each kept word must match at least one field.
        for (String word : java.util.Arrays.copyOf(words, Math.min(words.length, 8))) {
            if (word.isEmpty()) continue;
            // Amounts match either the raw paise or rupees with two decimals, so typing 123.45
            // finds an entry of 12345 paise; dates match as stored and also in dd/mm/yyyy form via
            // strftime.
            if (where.length() > 0) where.append(" AND ");
            where.append("(LOWER(COALESCE(v.voucher_number,'')) LIKE LOWER(?) ")
                    .append("OR LOWER(COALESCE(v.voucher_type,'')) LIKE LOWER(?) ")
                    .append("OR LOWER(COALESCE(v.reference_number,'')) LIKE LOWER(?) ")
                    .append("OR LOWER(COALESCE(v.narration,'')) LIKE LOWER(?) ")
                    .append("OR LOWER(COALESCE(v.financial_year,'')) LIKE LOWER(?) ")
                    .append("OR v.voucher_date LIKE ? OR strftime('%d/%m/%Y',v.voucher_date) LIKE ? ")
                    .append("OR EXISTS (SELECT 1 FROM voucher_entries se JOIN ledgers sl ON sl.id=se.ledger_id ")
                    .append("WHERE se.voucher_id=v.id AND LOWER(sl.name) LIKE ?) ")
                    .append("OR EXISTS (SELECT 1 FROM voucher_entries ae WHERE ae.voucher_id=v.id ")
                    .append("AND (CAST(ae.amount_paise AS TEXT) LIKE ? OR printf('%.2f',ae.amount_paise / 100.0) LIKE ?)) ")
                    .append("OR EXISTS (SELECT 1 FROM voucher_items vi JOIN products p ON p.id=vi.product_id ")
                    .append("WHERE vi.voucher_id=v.id AND (LOWER(vi.product_name) LIKE LOWER(?) OR LOWER(COALESCE(vi.hsn,'')) LIKE LOWER(?) OR LOWER(COALESCE(p.sku,'')) LIKE LOWER(?))))");
            // Each word becomes a contains pattern bound to all 13 placeholders of its clause, so
            // this count must change whenever a placeholder is added to or removed from the clause
            // above.
            String pattern = "%" + word + "%";
            for (int i = 0; i < 13; i++) args.add(pattern);
        }
        // Both totals fall back to 0, and the ledgers column lists every entry as its name and
        // side, such as "Cash (Dr), Sales (Cr)". Results are newest first, capped at 100.
        String sql = "SELECT v.id,v.voucher_date,v.voucher_number,v.voucher_type,v.reference_number,v.narration,v.financial_year,"
                + "COALESCE((SELECT SUM(e.amount_paise) FROM voucher_entries e WHERE e.voucher_id=v.id AND e.entry_type='Dr'),0) debit_paise,"
                + "COALESCE((SELECT SUM(e.amount_paise) FROM voucher_entries e WHERE e.voucher_id=v.id AND e.entry_type='Cr'),0) credit_paise,"
                + "COALESCE((SELECT group_concat(l.name || ' (' || e.entry_type || ')', ', ') FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id WHERE e.voucher_id=v.id),'') ledgers FROM vouchers v"
                + (where.length() == 0 ? "" : " WHERE " + where)
                + " ORDER BY v.voucher_date DESC,v.id DESC LIMIT 100";
        return getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
    }
    /**
     * An entryType of Dr counts as a debit in saveVoucher; any other value counts as a credit.
     */
    public static class LedgerEntry { public long ledgerId, amountPaise; public String entryType; public LedgerEntry(long l, String t, long a) { ledgerId=l; entryType=t; amountPaise=a; } }
    public long saveVoucher(String number, String type, String date, String fy, String narration, String reference, String attachmentPath, List<LedgerEntry> entries) {
        SQLiteDatabase db = getWritableDatabase(); db.beginTransaction();
        try {
            long debit=0, credit=0; for (LedgerEntry e : entries) { if ("Dr".equals(e.entryType)) debit += e.amountPaise; else credit += e.amountPaise; }
            // Rejects unbalanced or empty vouchers before anything is written. For example, Dr
            // 5000 against Cr 4000 throws, and an empty list gives 0 = 0 but fails the
            // greater-than-zero rule.
            if (debit != credit || debit <= 0) throw new IllegalArgumentException("Debit and credit totals must be equal and greater than zero.");
            ContentValues v = new ContentValues(); v.put("voucher_number", number); v.put("voucher_type", type); v.put("voucher_date", date); v.put("financial_year", fy); v.put("narration", narration); v.put("reference_number", reference); v.put("attachment_path", attachmentPath);
            // Entries are written exactly as given, including zero amounts, unlike insertEntry on
            // the invoice path.
            long id = db.insertOrThrow("vouchers", null, v); for (LedgerEntry e : entries) { ContentValues row = new ContentValues(); row.put("voucher_id", id); row.put("ledger_id", e.ledgerId); row.put("entry_type", e.entryType); row.put("amount_paise", e.amountPaise); db.insertOrThrow("voucher_entries", null, row); }
            db.setTransactionSuccessful(); return id;
        } finally { db.endTransaction(); }
    }
    /**
     * Cascading foreign keys remove the voucher's entries, items, movements and attachments along
     * with it, which also takes an invoice's movements out of the computed stock.
     */
    public int deleteVoucher(long id) { return getWritableDatabase().delete("vouchers", "id=?", new String[]{String.valueOf(id)}); }
    /**
     * Builds the prefix, the short year code and a five-digit sequence one above the highest
     * existing suffix for that type and year.
     */
    public String nextVoucherNumber(String type, String fy) {
        String prefix; if ("Receipt".equals(type)) prefix="REC"; else if ("Payment".equals(type)) prefix="PAY"; else if ("Sales".equals(type)) prefix="SAL"; else if ("Purchase".equals(type)) prefix="PUR"; else if ("Journal".equals(type)) prefix="JOU"; else if ("Contra".equals(type)) prefix="CON"; else throw new IllegalArgumentException("Unknown voucher type: "+type);
        // The sequence is whatever follows the last hyphen; numbers with no hyphen or a
        // non-numeric suffix are ignored. max starts at 1, so a year with no vouchers yields
        // 00001, and with SAL-25-26-00007 present the result is SAL-25-26-00008. Sequences above
        // 99999 print with more digits.
        int max = 1; try (Cursor c = getReadableDatabase().rawQuery("SELECT voucher_number FROM vouchers WHERE voucher_type=? AND financial_year=?", new String[]{type, fy})) { while (c.moveToNext()) { String number = c.getString(0); int sequencePosition = number == null ? -1 : number.lastIndexOf('-'); if (sequencePosition >= 0) try { max = Math.max(max, Integer.parseInt(number.substring(sequencePosition + 1)) + 1); } catch (NumberFormatException ignored) {} } }
        return prefix + "-" + financialYearCode(fy) + "-" + String.format(Locale.US,"%05d",max);
    }

    /** Shortens a financial year such as 2025-2026 or 2025 to the form 25-26. */
    private String financialYearCode(String financialYear) {
        // Only years 1900 to 2099 are recognised; the first match is the start year and an
        // optional second match is the end year.
        Matcher years = Pattern.compile("(?:19|20)\\d{2}").matcher(financialYear);
        if (!years.find()) throw new IllegalArgumentException("Financial year must include a 4-digit year.");
        String start = years.group();
        if (years.find())
            return start.substring(2) + "-" + years.group().substring(2);
        // With a single year, the end is start plus one modulo 100, so 2025 gives 25-26 and 1999
        // gives 99-00.
        return start.substring(2) + "-" + String.format(Locale.US, "%02d", (Integer.parseInt(start) + 1) % 100);
    }
    /**
     * Uses the row flagged current. Otherwise it derives an April-to-March year from the device
     * clock, so in a calendar year Y before April the result is (Y-1)-Y, and from April on it is
     * Y-(Y+1).
     */
    public String currentFinancialYear() { try (Cursor c = getReadableDatabase().rawQuery("SELECT name FROM financial_year WHERE is_current=1 LIMIT 1", null)) { if (c.moveToFirst()) return c.getString(0); } Calendar cal=Calendar.getInstance(); int y=cal.get(Calendar.YEAR); if(cal.get(Calendar.MONTH)<Calendar.APRIL)y--; return y+"-"+(y+1); }
    /**
     * Clears every current flag, then inserts the new year as current. If the name already exists,
     * the insert is ignored and returns -1, and the existing row is flagged current instead with
     * its dates unchanged. One transaction ensures exactly one row is current afterwards.
     */
    public long addFinancialYear(String name,String start,String end){SQLiteDatabase db=getWritableDatabase();db.beginTransaction();try{db.execSQL("UPDATE financial_year SET is_current=0");ContentValues v=new ContentValues();v.put("name",name);v.put("start_date",start);v.put("end_date",end);v.put("is_current",1);long id=db.insertWithOnConflict("financial_year",null,v,SQLiteDatabase.CONFLICT_IGNORE);if(id<0)db.execSQL("UPDATE financial_year SET is_current=1 WHERE name=?",new Object[]{name});db.setTransactionSuccessful();return id;}finally{db.endTransaction();}}
    /**
     * Newest years come first, ordered by their start_date text.
     */
    public Cursor getFinancialYears(){return getReadableDatabase().rawQuery("SELECT * FROM financial_year ORDER BY start_date DESC",null);}
    /**
     * Runs any single-value query the caller supplies and returns the first column of the first
     * row as a long, or 0 when the query returns no row.
     */
    public long dashboardTotal(String sql,String... args){try(Cursor c=getReadableDatabase().rawQuery(sql,args)){return c.moveToFirst()?c.getLong(0):0;}}
}

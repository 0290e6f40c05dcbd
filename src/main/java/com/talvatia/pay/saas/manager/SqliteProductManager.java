package com.talvatia.pay.saas.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.talvatia.pay.kds.KdsOrderVersionModel;
import com.talvatia.pay.kds.KdsOrderVersionModel_;
import com.talvatia.pay.saas.CustomApplicaiton;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.model.PosSettingModel_;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductTypeModel;
import com.talvatia.pay.saas.model.TypeBindProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地商品库：商品、分类、分类绑定存 SQLite（整行 JSON + 查询列）；设置类实体在 ObjectBox（ObjectBoxStore）。
 */
public final class SqliteProductManager {

    private static final SqliteProductManager INSTANCE = new SqliteProductManager();
    private static final int DB_VERSION = 1;

    private final Gson gson = new Gson();
    private ProductDbHelper helper;
    private Context helperContext;

    private SqliteProductManager() {
    }

    public static SqliteProductManager getInstance() {
        return INSTANCE;
    }

    /** 每个应用实例各自的库 */
    private synchronized SQLiteDatabase db() {
        Context context = CustomApplicaiton.applicaiton;
        if (helper == null || helperContext != context) {
            helper = new ProductDbHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    /** 用云端数据整体替换商品与分类；商品的 typeId 即其分类绑定 */
    public void saveProducts(List<ProductModel> products, List<ProductTypeModel> types) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("product", null, null);
            db.delete("product_type", null, null);
            db.delete("type_bind", null, null);
            int index = 0;
            for (ProductModel product : products) {
                ContentValues values = new ContentValues();
                values.put("goodsId", product.getGoodsId());
                values.put("sortIndex", index);
                values.put("json", gson.toJson(product));
                db.insert("product", null, values);
                if (product.getTypeId() > 0) {
                    ContentValues bind = new ContentValues();
                    bind.put("goodsId", product.getGoodsId());
                    bind.put("typeId", product.getTypeId());
                    bind.put("sortIndex", index);
                    db.insert("type_bind", null, bind);
                }
                index++;
            }
            for (ProductTypeModel type : types) {
                ContentValues values = new ContentValues();
                values.put("typeId", type.getTypeId());
                values.put("json", gson.toJson(type));
                db.insert("product_type", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 商品（套餐已解析分组），不存在为 null */
    public ProductModel findProduct(long goodsId) {
        ProductModel product = findProductSimple(goodsId);
        if (product != null && product.isPackage()) {
            product.parsePckJSON();
        }
        return product;
    }

    /** 仅商品本身，不解析套餐 */
    public ProductModel findProductSimple(long goodsId) {
        List<ProductModel> list = queryJson("SELECT json FROM product WHERE goodsId = ?",
                new String[]{String.valueOf(goodsId)}, ProductModel.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 全部商品，按云端顺序 */
    public List<ProductModel> findAllProducts() {
        return queryJson("SELECT json FROM product ORDER BY sortIndex", null, ProductModel.class);
    }

    /** 活动角标用的商品列表 */
    public List<ProductModel> findProductsForPromotionPreview() {
        return findAllProducts();
    }

    public List<TypeBindProductModel> getBindProductTypeByProductId(long goodsId) {
        List<TypeBindProductModel> result = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT goodsId, typeId FROM type_bind WHERE goodsId = ? ORDER BY sortIndex",
                new String[]{String.valueOf(goodsId)})) {
            while (cursor.moveToNext()) {
                result.add(new TypeBindProductModel(cursor.getLong(0), cursor.getLong(1)));
            }
        }
        return result;
    }

    public ProductTypeModel findProductType(long typeId) {
        List<ProductTypeModel> list = queryJson("SELECT json FROM product_type WHERE typeId = ?",
                new String[]{String.valueOf(typeId)}, ProductTypeModel.class);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> queryJson(String sql, String[] args, Class<T> type) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return result;
    }

    /** 第三方支付平台的设置，无则 null */
    public PosSettingModel getPosSettingWithThird(String thirdPayId) {
        return ObjectBoxStore.box(PosSettingModel.class)
                .query(PosSettingModel_.thirdPayId.equal(thirdPayId)).build().findFirst();
    }

    /** 保存第三方支付平台的设置（id 为 0 时新增） */
    public void savePosSetting(PosSettingModel model) {
        ObjectBoxStore.box(PosSettingModel.class).put(model);
    }

    /** KDS 订单版本，无记录或空键为 0 */
    public long findKdsOrderVersion(long orderNo, String thirdOrderNo) {
        String key = KdsOrderVersionModel.buildKey(orderNo, thirdOrderNo);
        if (key.isEmpty()) {
            return 0;
        }
        KdsOrderVersionModel model = ObjectBoxStore.box(KdsOrderVersionModel.class)
                .query(KdsOrderVersionModel_.orderKey.equal(key)).build().findFirst();
        return model == null ? 0 : model.version;
    }

    private static final class ProductDbHelper extends SQLiteOpenHelper {
        ProductDbHelper(Context context) {
            super(context, "product.db", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE product (goodsId INTEGER PRIMARY KEY, sortIndex INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE product_type (typeId INTEGER PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE type_bind (goodsId INTEGER, typeId INTEGER, sortIndex INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

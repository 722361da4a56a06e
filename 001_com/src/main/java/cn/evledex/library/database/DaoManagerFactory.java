package cn.evledex.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.database.manager.BaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DAO per class, all on the database {@link ConstantSet#DATABASE_NAME}.
 */
public class DaoManagerFactory {

	private static DaoManagerFactory instance;

	private final Context context;
	private final SQLiteDatabase database;
	private final Map<Class<?>, BaseDao<?, ?>> daos = new HashMap<Class<?>, BaseDao<?, ?>>();

	private DaoManagerFactory(Context context) {
		this.context = context;
		database = new SQLiteOpenHelper(context, ConstantSet.DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DaoManagerFactory getDaoManager() {
		if (instance == null || instance.context != BaseApplication.CONTEXT) {
			instance = new DaoManagerFactory(BaseApplication.CONTEXT);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized <D extends BaseDao<T, ?>, T> D getDataHelper(Class<D> daoClass, Class<T> entityClass) {
		D dao = (D) daos.get(daoClass);
		if (dao == null) {
			try {
				dao = daoClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + daoClass.getName(), e);
			}
			dao.init(database, entityClass);
			daos.put(daoClass, dao);
		}
		return dao;
	}
}

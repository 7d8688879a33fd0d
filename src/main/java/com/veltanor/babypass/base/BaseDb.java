/*
 * Maps annotated Java classes to SQLite tables through reflection. getTableInfo reads a class once
 * into a cached TableInfo holding the table name, id column, plain columns, many-to-one references
 * and one-to-many fields. checkTable then issues CREATE TABLE IF NOT EXISTS the first time a class
 * is used with a given database. save writes one row and copies the generated row id back into the
 * entity; find and toEntity rebuild entities from rows ordered by id; loadOneToMany fills a
 * collection field with the rows whose foreign-key column holds the owner's id.
 */
package com.veltanor.babypass.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veltanor.babypass.base.annotation.sqlite.ManyToOne;
import com.veltanor.babypass.base.annotation.sqlite.OneToMany;
import com.veltanor.babypass.base.annotation.sqlite.Table;
import com.veltanor.babypass.base.annotation.sqlite.Transient;
import com.veltanor.babypass.base.db.sqlite.OneToManyLazyLoader;
import com.veltanor.babypass.base.db.table.Id;
import com.veltanor.babypass.base.db.table.Property;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于注解的 SQLite 存储: 一个实体类对应一张表, 表在第一次用到时创建.
 * 字段类型: int/Integer, long/Long, String, Date(存为毫秒数).
 */
public class BaseDb {

	/** 每个库名一个实例 */
	private static final Map<String, BaseDb> dbs = new HashMap<String, BaseDb>();

	/** 每个实体类的表结构 */
	private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	/**
	 * The application context, compared by identity in create to decide whether the cached
	 * instance can still be returned.
	 */
	private final Context context;

	/**
	 * Version is fixed at 1 with empty create and upgrade hooks, so the schema is only what
	 * checkTable creates.
	 */
	private final SQLiteOpenHelper helper;

	/** 本库中已建好的表 */
	private final Set<String> createdTables = new HashSet<String>();

	private BaseDb(Context context, String dbName) {
		this.context = context;
		this.helper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 表在第一次用到时创建
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 打开(需要时创建)名为 dbName 的数据库
	 */
	public static synchronized BaseDb create(Context ctx, String dbName) {
		// Prefers the application context so the cached instance does not keep a screen alive.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		BaseDb db = dbs.get(dbName);
		// 换了 Application (如每个测试一个) 时重新打开
		if (db == null || db.context != app) {
			db = new BaseDb(app, dbName);
			dbs.put(dbName, db);
		}
		return db;
	}

	/**
	 * 插入实体, 并把生成的 id 设回实体
	 */
	public void save(Object entity) {
		// checkTable runs before the values are built, so the first save of a class also creates
		// its table.
		TableInfo table = checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		for (Property p : table.properties) {
			Object value = p.get(entity);
			// A null value falls back to a non-empty default parsed to the field type, e.g. a Long
			// field with default "5" is stored as 5; primitive fields are never null here, so
			// defaults apply only to wrapper, String and Date fields.
			if (value == null && !TextUtils.isEmpty(p.getDefaultValue())) {
				value = parse(p.getField().getType(), p.getDefaultValue());
			}
			put(values, p.getColumn(), value);
		}
		for (Property p : table.manyToOnes) {
			Object ref = p.get(entity);
			// A reference stores only the referenced entity's id, read through that class's
			// TableInfo; the referenced entity itself is not saved.
			put(values, p.getColumn(), ref == null ? null : getTableInfo(p.getField().getType()).id.get(ref));
		}
		// The id column is left out of values so SQLite assigns it, and naming it as the
		// null-column hack lets an entity with no other columns still insert; insertOrThrow throws
		// on failure instead of returning -1.
		long rowId = db().insertOrThrow(quote(table.name), quote(table.id.getColumn()), values);
		Class<?> idType = table.id.getField().getType();
		// int ids receive the row id narrowed, e.g. 7L becomes 7.
		if (idType == int.class || idType == Integer.class) {
			table.id.set(entity, Integer.valueOf((int) rowId));
		} else {
			table.id.set(entity, Long.valueOf(rowId));
		}
	}

	/**
	 * 按插入顺序(id)得到全部记录
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null, null);
	}

	/**
	 * 删除表中全部记录
	 */
	public void deleteAll(Class<?> clazz) {
		TableInfo table = checkTable(clazz);
		// Removes the rows but keeps the table, which also stays listed in createdTables.
		db().delete(quote(table.name), null, null);
	}

	/**
	 * 给 owner 中元素为 itemClazz 的 @OneToMany 字段装入 manyColumn 等于 owner 的 id 的记录:
	 * List 字段直接赋值, OneToManyLazyLoader 字段通过 setList.
	 */
	@SuppressWarnings("unchecked")
	public <O, M> void loadOneToMany(O owner, Class<O> ownerClazz, Class<M> itemClazz) {
		TableInfo table = getTableInfo(ownerClazz);
		for (Field field : table.oneToManys) {
			// The field is matched by element type and the first match wins; itemClassOf gives
			// null for a raw type, which never equals itemClazz.
			if (itemClassOf(field) != itemClazz) {
				continue;
			}
			String manyColumn = field.getAnnotation(OneToMany.class).manyColumn();
			Object ownerId = table.id.get(owner);
			// For example, owner id 3 with manyColumn "parentId" selects the rows where "parentId"
			// = '3', ordered by id.
			List<M> items = find(itemClazz, quote(manyColumn) + " = ?", new String[] { String.valueOf(ownerId) });
			try {
				// An existing loader is kept and given the new list, so code that already holds
				// that loader sees the update.
				if (field.getType() == OneToManyLazyLoader.class) {
					OneToManyLazyLoader<O, M> loader = (OneToManyLazyLoader<O, M>) field.get(owner);
					if (loader == null) {
						loader = new OneToManyLazyLoader<O, M>(owner, ownerClazz, itemClazz, this);
						field.set(owner, loader);
					}
					loader.setList(items);
				} else {
					field.set(owner, items);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot set " + field, e);
			}
			return;
		}
		// Reached only when no one-to-many field has itemClazz as its element type.
		throw new IllegalArgumentException(ownerClazz.getName() + " has no @OneToMany field of " + itemClazz.getName());
	}

	private SQLiteDatabase db() {
		// getWritableDatabase opens the file on first use and the helper reuses that connection
		// afterwards.
		return helper.getWritableDatabase();
	}

	/** 查询 clazz 的记录, 按 id 排序 */
	private <T> List<T> find(Class<T> clazz, String selection, String[] selectionArgs) {
		TableInfo table = checkTable(clazz);
		List<T> list = new ArrayList<T>();
		// AUTOINCREMENT ids only grow, so ordering by id gives insertion order.
		Cursor cursor = db().query(quote(table.name), null, selection, selectionArgs, null, null,
				quote(table.id.getColumn()) + " ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor, clazz, table));
			}
		} finally {
			// The cursor is closed even when toEntity throws.
			cursor.close();
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T toEntity(Cursor cursor, Class<T> clazz, TableInfo table) {
		T entity = newInstance(clazz);
		table.id.set(entity, read(cursor, table.id));
		for (Property p : table.properties) {
			p.set(entity, read(cursor, p));
		}
		for (Property p : table.manyToOnes) {
			// 多对一: 只带 id 的被引用实体
			Class<?> refClazz = p.getField().getType();
			Id refId = getTableInfo(refClazz).id;
			Object id = read(cursor, p.getColumn(), refId.getField().getType());
			if (id != null) {
				Object ref = newInstance(refClazz);
				refId.set(ref, id);
				p.set(entity, ref);
			}
		}
		for (Field field : table.oneToManys) {
			if (field.getType() == OneToManyLazyLoader.class) {
				try {
					// Every loaded entity gets a fresh loader for its lazy fields, while plain
					// List fields stay unset until loadOneToMany.
					field.set(entity, new OneToManyLazyLoader(entity, clazz, itemClassOf(field), this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot set " + field, e);
				}
			}
		}
		return entity;
	}

	/** 表不存在时按类创建 */
	private TableInfo checkTable(Class<?> clazz) {
		TableInfo table = getTableInfo(clazz);
		// Synchronizing on the set makes the check and the create run once per table even when
		// threads race on first use; IF NOT EXISTS keeps a table left from an earlier run as it
		// is.
		synchronized (createdTables) {
			if (!createdTables.contains(table.name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				sql.append(quote(table.name)).append(" (").append(quote(table.id.getColumn()))
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Property p : table.properties) {
					// Strings become TEXT and every other supported type INTEGER, Date included;
					// an unannotated class User with Long id, String name and Date born gives
					// CREATE TABLE IF NOT EXISTS "User" ("id" INTEGER PRIMARY KEY AUTOINCREMENT,
					// "name" TEXT, "born" INTEGER).
					sql.append(", ").append(quote(p.getColumn()))
							.append(p.getField().getType() == String.class ? " TEXT" : " INTEGER");
				}
				for (Property p : table.manyToOnes) {
					sql.append(", ").append(quote(p.getColumn())).append(" INTEGER");
				}
				sql.append(")");
				db().execSQL(sql.toString());
				// Recorded only after execSQL succeeds, so a failed create is tried again on the
				// next use.
				createdTables.add(table.name);
			}
		}
		return table;
	}

	/** 由注解得到类的表结构 */
	private static synchronized TableInfo getTableInfo(Class<?> clazz) {
		// Cached per class in a static map shared by all databases; the static synchronized method
		// builds each entry once even under concurrent first use.
		TableInfo table = tables.get(clazz);
		if (table != null) {
			return table;
		}
		table = new TableInfo();
		Table t = clazz.getAnnotation(Table.class);
		table.name = t != null ? t.name() : clazz.getSimpleName();

		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			// Static and synthetic fields never become columns.
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				fields.add(f);
			}
		}

		// 主键: @Id 字段, 否则名为 id 或 _id 的字段
		Field idField = null;
		// An @Id annotation wins over the name rule; with neither, the class cannot be mapped at
		// all.
		for (Field f : fields) {
			if (f.isAnnotationPresent(com.veltanor.babypass.base.annotation.sqlite.Id.class)) {
				idField = f;
				break;
			}
		}
		if (idField == null) {
			for (Field f : fields) {
				if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
					idField = f;
					break;
				}
			}
		}
		if (idField == null) {
			throw new IllegalStateException(clazz.getName() + " has no id field");
		}
		Class<?> idType = idField.getType();
		// The id must be an integer type because it receives the SQLite row id.
		if (idType != int.class && idType != Integer.class && idType != long.class && idType != Long.class) {
			throw new IllegalStateException("id must be int or long: " + idField);
		}
		com.veltanor.babypass.base.annotation.sqlite.Id idAnnotation =
				idField.getAnnotation(com.veltanor.babypass.base.annotation.sqlite.Id.class);
		table.id = new Id();
		table.id.setField(idField);
		table.id.setColumn(idAnnotation != null && idAnnotation.column().length() > 0 ? idAnnotation.column() : idField.getName());
		table.id.setDefaultValue("");

		for (Field f : fields) {
			// The id and @Transient fields get no ordinary column.
			if (f.equals(idField) || f.isAnnotationPresent(Transient.class)) {
				continue;
			}
			// One-to-many fields get no column; loadOneToMany and toEntity fill them instead.
			if (f.isAnnotationPresent(OneToMany.class)) {
				f.setAccessible(true);
				table.oneToManys.add(f);
				continue;
			}
			Property p = new Property();
			p.setField(f);
			ManyToOne manyToOne = f.getAnnotation(ManyToOne.class);
			if (manyToOne != null) {
				// References are taken before the type check, so such a field may be any class
				// that has its own id.
				p.setColumn(manyToOne.column().length() > 0 ? manyToOne.column() : f.getName());
				p.setDefaultValue("");
				table.manyToOnes.add(p);
				continue;
			}
			Class<?> type = f.getType();
			// Any other type fails when the class is first mapped, not when a value is written.
			if (type != int.class && type != Integer.class && type != long.class && type != Long.class
					&& type != String.class && type != Date.class) {
				throw new IllegalStateException("unsupported column type: " + f);
			}
			com.veltanor.babypass.base.annotation.sqlite.Property a =
					f.getAnnotation(com.veltanor.babypass.base.annotation.sqlite.Property.class);
			p.setColumn(a != null && a.column().length() > 0 ? a.column() : f.getName());
			p.setDefaultValue(a != null ? a.defaultValue() : "");
			table.properties.add(p);
		}
		// Cached only after the whole class is read, so a class that throws is read again on each
		// use.
		tables.put(clazz, table);
		return table;
	}

	/** @OneToMany 字段的元素类型: List<M> 或 OneToManyLazyLoader<O, M> 的 M */
	private static Class<?> itemClassOf(Field field) {
		// A raw field type has no type arguments, so it yields null.
		Type type = field.getGenericType();
		if (!(type instanceof ParameterizedType)) {
			return null;
		}
		Type[] args = ((ParameterizedType) type).getActualTypeArguments();
		Type item = null;
		if (field.getType() == List.class) {
			// The element type is the first argument of List but the second of
			// OneToManyLazyLoader.
			item = args[0];
		} else if (field.getType() == OneToManyLazyLoader.class) {
			item = args[1];
		}
		return item instanceof Class ? (Class<?>) item : null;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			// A no-argument constructor is required; setAccessible lets a private one be used as
			// well.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}

	private static Object read(Cursor cursor, Property p) {
		return read(cursor, p.getColumn(), p.getField().getType());
	}

	private static Object read(Cursor cursor, String column, Class<?> type) {
		int i = cursor.getColumnIndexOrThrow(column);
		// SQL NULL becomes null, which Property.set then skips for primitive fields.
		if (cursor.isNull(i)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		}
		if (type == Date.class) {
			return new Date(cursor.getLong(i));
		}
		// Every remaining type is read as text.
		return cursor.getString(i);
	}

	/** 默认值(字符串)转为字段类型 */
	private static Object parse(Class<?> type, String value) {
		// Only wrapper, Date and String defaults are parsed, matching the null check in save; e.g.
		// a Date default "1000" becomes new Date(1000), and a non-numeric default for a number
		// field throws NumberFormatException during save.
		if (type == Integer.class) {
			return Integer.valueOf(value);
		}
		if (type == Long.class) {
			return Long.valueOf(value);
		}
		if (type == Date.class) {
			return new Date(Long.parseLong(value));
		}
		return value;
	}

	private static void put(ContentValues values, String column, Object value) {
		// Keys are quoted the same way as in CREATE TABLE so they name the same columns.
		String key = quote(column);
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Date) {
			values.put(key, ((Date) value).getTime());
		} else {
			// Strings, and any other object, are stored as their toString text.
			values.put(key, value.toString());
		}
	}

	/** 表名、列名作为标识符加引号 */
	private static String quote(String name) {
		// Doubling inner double quotes keeps any name a single identifier: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** 一个实体类的表结构 */
	private static class TableInfo {
		String name;
		Id id;
		/**
		 * Holds plain columns only; the id, references and one-to-many fields are kept apart.
		 */
		List<Property> properties = new ArrayList<Property>();
		List<Property> manyToOnes = new ArrayList<Property>();
		List<Field> oneToManys = new ArrayList<Field>();
	}
}

/*
 * Maps Owner and Item to tables through annotations and saves them with BaseDb. It checks that an
 * owner's OneToManyLazyLoader returns only the items whose ownerId matches that owner. Each loader
 * is attached by hand after save, so the owner's id is already set when the loader is built. A
 * loader's list is read once and kept, so items saved later appear only through an owner loaded
 * again with findAll.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltanor.babypass.base.BaseDb;
import com.veltanor.babypass.base.annotation.sqlite.OneToMany;
import com.veltanor.babypass.base.annotation.sqlite.Table;
import com.veltanor.babypass.base.db.sqlite.OneToManyLazyLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An owner's items loaded once through its OneToManyLazyLoader. */
public class OneToManyTest extends AppTest {

	@Table(name = "test_owner")
	static class Owner {
		int id;
		/**
		 * Names the Item column that links back to the owner's id.
		 */
		@OneToMany(manyColumn = "ownerId")
		OneToManyLazyLoader<Owner, Item> items;
	}

	@Table(name = "test_item")
	static class Item {
		int id;
		int ownerId;
		String name;
	}

	@Test
	public void loaderGetsOnlyItsOwnersItemsOnce() {
		BaseDb db = BaseDb.create(RuntimeEnvironment.getApplication(), "one_to_many");
		Owner a = owner(db);
		Owner b = owner(db);
		// This owner gets no items, so the test checks that the loader gives an empty list.
		Owner empty = owner(db);
		item(db, a, "x");
		item(db, b, "y");
		item(db, a, "z");
		assertEquals("[x, z]", names(a.items.getList()));
		item(db, a, "w");
		// Still two: w was saved after the first getList, and this loader does not query again.
		assertEquals("[x, z]", names(a.items.getList()));
		assertTrue(empty.items.getList().isEmpty());
		// Owner a was saved first, so findAll returns it at index 0 with a loader not yet read,
		// which sees w as well.
		assertEquals("[x, z, w]", names(db.findAll(Owner.class).get(0).items.getList()));
	}

	private static Owner owner(BaseDb db) {
		Owner o = new Owner();
		// The loader and item() both use o.id after this call, so save must fill it in.
		db.save(o);
		o.items = new OneToManyLazyLoader<>(o, Owner.class, Item.class, db);
		return o;
	}

	private static void item(BaseDb db, Owner owner, String name) {
		Item i = new Item();
		i.ownerId = owner.id;
		i.name = name;
		db.save(i);
	}

	private static String names(List<Item> items) {
		List<String> names = new ArrayList<>();
		for (Item i : items) {
			names.add(i.name);
		}
		return names.toString();
	}
}

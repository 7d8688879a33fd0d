/*
 * Defers loading a one-to-many list until getList is first called. While no list is held, getList
 * asks BaseDb to load the owner's items. If none arrives, it caches an empty list, so the load
 * runs once unless setList(null) clears it.
 */
package com.veltanor.babypass.base.db.sqlite;

import com.veltanor.babypass.base.BaseDb;

import java.util.ArrayList;
import java.util.List;

public class OneToManyLazyLoader<O, M> {

	List<M> entities;

	Class<O> ownerClazz;

	Class<M> listItemClazz;

	O ownerEntity;

	BaseDb db;

	public OneToManyLazyLoader(O ownerEntity, Class<O> ownerClazz,
			Class<M> listItemClazz, BaseDb db) {
		this.ownerEntity = ownerEntity;
		this.ownerClazz = ownerClazz;
		this.listItemClazz = listItemClazz;
		this.db = db;
	}

	public List<M> getList() {
		if (this.entities == null) {
			db.loadOneToMany(this.ownerEntity, this.ownerClazz,
					this.listItemClazz);
		}
		if (this.entities == null) {
			this.entities = new ArrayList<M>();
		}

		return this.entities;
	}

	public void setList(List<M> value) {
		this.entities = value;
	}
}

package com.veltanor.babypass.base.db.table;

/** 标识表中一个列作为主键 */
public class Id extends Property {

}

/*
 * ORMLite row of table fmplulink tying a group number and an index within it to a PLU number kept
 * as text.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fmplulink")
public class FmPluLink {
	/**
	 * Filled in by ORMLite when the row is created; objects built by the constructor hold 0 until
	 * then.
	 */
	@DatabaseField (generatedId = true)
	private int id;
	
	@DatabaseField
	private int grpno;
	
	@DatabaseField
	private int grpindex;
	
	@DatabaseField
	private String pluno;

	public FmPluLink(int grpno, int grpindex, String pluno) {
		super();
		this.grpno = grpno;
		this.grpindex = grpindex;
		this.pluno = pluno;
	}

	/**
	 * No-arg constructor that ORMLite uses to build instances when reading rows.
	 */
	public FmPluLink() {
	}

	public int getId() {
		return id;
	}

	public int getGrpno() {
		return grpno;
	}

	public int getGrpindex() {
		return grpindex;
	}

	public String getPluno() {
		return pluno;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGrpno(int grpno) {
		this.grpno = grpno;
	}

	public void setGrpindex(int grpindex) {
		this.grpindex = grpindex;
	}

	public void setPluno(String pluno) {
		this.pluno = pluno;
	}
	
}

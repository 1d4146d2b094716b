/*
 * Maps a child row: saving with id null lets the database assign it, the pai column stores only
 * Pai's id, and ORMLite builds objects through the empty constructor when reading.
 */
package br.com.calbetra.framework.android.dao;

import com.j256.ormlite.field.DatabaseField;

import javax.persistence.Id;

/**
 * Test entity: a child with a generated id and a foreign parent that is not refreshed by itself.
 */
public class Filho {

	@Id
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public String nome;
	@DatabaseField(foreign = true)
	public Pai pai;

	public Filho() {
	}

	public Filho(String nome, Pai pai) {
		this.nome = nome;
		this.pai = pai;
	}

	public Integer getId() {
		return id;
	}

}

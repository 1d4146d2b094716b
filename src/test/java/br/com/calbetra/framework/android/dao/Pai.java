/*
 * Maps a parent row whose id is set by the caller before saving; ORMLite fills filhos with the
 * Filho rows whose pai column holds this id and uses the empty constructor when reading.
 */
package br.com.calbetra.framework.android.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import javax.persistence.Id;

/**
 * Test entity: a parent with an assigned id and a lazy collection of children.
 */
public class Pai {

	@Id
	@DatabaseField(id = true)
	public Integer id;
	@DatabaseField
	public String nome;
	@ForeignCollectionField
	public ForeignCollection<Filho> filhos;

	public Pai() {
	}

	public Pai(Integer id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public Integer getId() {
		return id;
	}

}

/*
 * Holds one comment and its thread: text fields, a list of replies and an optional parent link,
 * with entidadeId reachable under two accessor names. The constructors differ in how they set up
 * the reply list, which decides whether setResposta can be used straight away.
 */
package br.com.calbetra.mobileframework.sdk.bean;

import java.util.ArrayList;

public class ComentarioBean {

	private String id;

	private String autor;

	private String descricao;

	private String data;

	/**
	 * Null after the six-argument constructor; the other constructors create it.
	 */
	private ArrayList<ComentarioBean> respostas;

	private ComentarioBean comentarioPai;
	
	private Long idMfComments;
	
	private String entidadeId;

	public ComentarioBean() {
		respostas = new ArrayList<ComentarioBean>();
	}

	/**
	 * Starts the reply list with _resposta even if it is null, so the list then holds one entry.
	 */
	public ComentarioBean(String _id, String _autor, String _descricao,
			String _data, ComentarioBean _resposta) {
		id = _id;
		autor = _autor;
		descricao = _descricao;
		data = _data;
		respostas = new ArrayList<ComentarioBean>();
		respostas.add(_resposta);
	}

	/**
	 * Leaves respostas null, so setResposta throws NullPointerException until setRespostas
	 * supplies a list.
	 */
	public ComentarioBean(String _id, String _autor, String _descricao, String _data,
			String _entidadeId, Long _idMfComments) {
		id = _id;
		autor = _autor;
		descricao = _descricao;
		data = _data;
		entidadeId = _entidadeId;
		idMfComments = _idMfComments;
		respostas = null;
		
	}
	
	public ComentarioBean(String _id, String _autor, String _descricao,
			String _data, String _entidadeId, Long _idMfComments, ComentarioBean _resposta) {
		
		id = _id;
		autor = _autor;
		descricao = _descricao;
		data = _data;
		entidadeId = _entidadeId;
		idMfComments = _idMfComments;
		respostas = new ArrayList<ComentarioBean>();
		respostas.add(_resposta);
	}

	
	public String getAutor() {
		return autor;
	}

	public ComentarioBean getComentarioPai() {
		return comentarioPai;
	}

	public String getData() {
		return data;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public String getEntidadeId(){
		
		return entidadeId;
	}
	
	/**
	 * Alias of getEntidadeId; this pair and setEstabelecimentoId read and write the same field.
	 */
	public String getEstabelecimentoId(){
		
		return entidadeId;
	}
	
	
	public String getId() {
		return id;
	}

	public Long getIdMfComments() {
		return idMfComments;
	}
	
	public ArrayList<ComentarioBean> getRespostas() {
		return respostas;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public void setComentarioPai(ComentarioBean comentarioPai) {
		this.comentarioPai = comentarioPai;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setEntidadeId(String _entidadeId){
		
		entidadeId = _entidadeId;
	}
	
	public void setEstabelecimentoId(String estabelecimento){
		
		entidadeId = estabelecimento;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setIdMfComments(Long idMfComments) {
		this.idMfComments = idMfComments;
	}
	
	/**
	 * Appends to the current list; nothing sets the reply's comentarioPai back to this comment.
	 */
	public void setResposta(ComentarioBean resposta) {
		respostas.add(resposta);
	}

	public void setRespostas(ArrayList<ComentarioBean> respostas) {
		this.respostas = respostas;
	}

}

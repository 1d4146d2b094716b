/*
 * Plain bean with a no-argument constructor and a getter and setter for each field. It does no
 * checks or conversions, so each value is stored exactly as given, and the strings start as null.
 */
package br.com.calbetra.sjmobile.database;

/**
 * POJO BEAN de "meu imóvel" (imóvel favorito), armazenado na database
 * do app (em SQLite).
 */
public class MeuImovel {

	/**
	 * The property's own code, also used as the _id of the imovel table.
	 */
	private long id;
	/**
	 * City and neighbourhood names, kept as plain text.
	 */
	private String cidade;
	private String bairro;
	private String titulo;
	private String endereco;
	/**
	 * JPEG bytes of the property's icon, or null when it had none.
	 */
	private byte[] imagem;
	/**
	 * Rent as text; nothing here parses or formats it.
	 */
	private String aluguel;

	public MeuImovel() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public byte[] getImagem() {
		return imagem;
	}

	public void setImagem(byte[] imagem) {
		this.imagem = imagem;
	}

	public String getAluguel() {
		return aluguel;
	}

	public void setAluguel(String aluguel) {
		this.aluguel = aluguel;
	}
}

package br.com.calbetra.sjmobile.mfclient;

import br.com.calbetra.sjmobile.utils.Functions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Classe que representa a entidade Imovel de uma vistoria
 */
public class ImovelVistoria implements PropertyValuesReader {
	
	private long id;
	private String titulo;
	private String endereco;
	private boolean podeAdicionar;
	/**
	 * vistorias and imagemThumb are not read from the map, stay null until set, and are left out
	 * of toString.
	 */
	private ArrayList<Vistoria> vistorias;
	private byte[] imagemThumb;
	
	/**
	 * ImovelVistoria construtor vazio
	 */
	public ImovelVistoria() {
		super();
	}

	/**
	 * ImovelVistoria construtor 
	 * @param id
	 * @param titulo
	 * @param endereco
	 * @param podeAdicionar
	 */
	public ImovelVistoria(int id, String titulo, String endereco,
			boolean podeAdicionar) {
		super();
		this.id = id;
		this.titulo = titulo;
		this.endereco = endereco;
		this.podeAdicionar = podeAdicionar;
	}

	/**
	 * @return long
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return String
	 */
	public String getTitulo() {
		return titulo;
	}

	/**
	 * @param titulo
	 */
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * @return String
	 */
	public String getEndereco() {
		return endereco;
	}

	/**
	 * @param endereco
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * @return boolean
	 */
	public boolean isPodeAdicionar() {
		return podeAdicionar;
	}

	/**
	 * @param podeAdicionar
	 */
	public void setPodeAdicionar(boolean podeAdicionar) {
		this.podeAdicionar = podeAdicionar;
	}
	
	/**
	 * @return ArrayList<Vistoria>
	 */
	public ArrayList<Vistoria> getVistorias() {
		return vistorias;
	}

	/**
	 * @param vistorias
	 */
	public void setVistorias(ArrayList<Vistoria> vistorias) {
		this.vistorias = vistorias;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getImagemThumb() {
		return imagemThumb;
	}

	/**
	 * @param imagemThumb
	 */
	public void setImagemThumb(byte[] imagemThumb) {
		this.imagemThumb = imagemThumb;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		return "ImovelVistoria [id=" + id + ", titulo=" + titulo
				+ ", endereco=" + endereco + ", podeAdicionar=" + podeAdicionar
				+ "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values. The code is parsed as int before widening to long,
		// so anything above 2147483647 throws NumberFormatException even though the field is long.
		if (values.containsKey("codigo")) {
			setId(Integer.parseInt(values.get("codigo").trim()));
		}
		if (values.containsKey("titulo")) {
			setTitulo(Functions
					.capitalizeSentence(values.get("titulo")));
		}
		if (values.containsKey("endereco")) {
			setEndereco(values.get("endereco").trim());
		}
		if (values.containsKey("pode_adicionar")) {
			// Only "1" after trimming allows adding; any other text, including "true", gives
			// false.
			setPodeAdicionar(values.get("pode_adicionar").trim()
					.equalsIgnoreCase("1"));
		}
	}

}

/*
 * Property entity filled in two steps: readPropertyValues copies the columns of one result row,
 * and the image and characteristic fields are set later through their setters. Every text column
 * is trimmed except the title, which goes through Functions.capitalizeSentence. The code and the
 * coordinates are parsed into numbers. DivulgacaoImovel reads the rent, area, address,
 * neighbourhood, images and characteristics from it.
 */
package br.com.calbetra.sjmobile.mfclient;

import br.com.calbetra.sjmobile.utils.Functions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Classe que representa a entidade Imovel
 */
public class Imovel implements PropertyValuesReader {

	/**
	 * Taken from the codigo column.
	 */
	private long id;
	private String titulo;
	private String endereco;
	private String bairro;
	private String cidade;
	private String aluguel;
	/**
	 * Has a getter but no setter, so readPropertyValues is the only code here that sets it.
	 */
	private String areaAproximada;
	/**
	 * Both coordinates stay at 0.0 when the row does not carry them.
	 */
	private double latitude;
	private double longitude;
	/**
	 * icone, imagens and caracteristicas are not read from the map; MFFacade fills them after the
	 * query.
	 */
	private byte[] icone;
	/**
	 * One byte array per image. DivulgacaoImovel shows the first one and passes all of them to its
	 * gallery.
	 */
	private byte[][] imagens;
	private ArrayList<CaracteristicasDoImovel> caracteristicas;

	/**
	 * Imovel construtor vazio
	 */
	public Imovel() {
		super();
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
	 * @return String
	 */
	public String getBairro() {
		return bairro;
	}

	/**
	 * @param bairro
	 */
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	/**
	 * @return String
	 */
	public String getCidade() {
		return cidade;
	}

	/**
	 * @param cidade
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	/**
	 * @return String
	 */
	public String getAreaAproximada() {
		return areaAproximada;
	}

	/**
	 * @return String
	 */
	public String getAluguel() {
		return aluguel;
	}

	/**
	 * @param aluguel
	 */
	public void setAluguel(String aluguel) {
		this.aluguel = aluguel;
	}

	/**
	 * @return double
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return double
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getIcone() {
		return icone;
	}

	/**
	 * @param icone
	 */
	public void setIcone(byte[] icone) {
		this.icone = icone;
	}

	/**
	 * @return byte[][]
	 */
	public byte[][] getImagens() {
		return imagens;
	}

	/**
	 * @param imagens
	 */
	public void setImagens(byte[][] imagens) {
		this.imagens = imagens;
	}

	/**
	 * @return ArrayList<CaracteristicasDoImovel>
	 */
	public ArrayList<CaracteristicasDoImovel> getCaracteristicas() {
		return caracteristicas;
	}

	/**
	 * @param caracteristicas
	 */
	public void setCaracteristicas(ArrayList<CaracteristicasDoImovel> caracteristicas) {
		this.caracteristicas = caracteristicas;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		// Leaves out the area and the byte and list fields, so printing a property never prints
		// image bytes.
		return "Imovel [id=" + id + ", titulo=" + titulo + ", endereco="
				+ endereco + ", bairro=" + bairro + ", cidade=" + cidade
				+ ", aluguel=" + aluguel + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		if (values.containsKey("codigo")) {
			// Trimmed before parsing, so " 105 " gives 105. A code that is not a number throws
			// NumberFormatException.
			setId(Long.parseLong(values.get("codigo").trim()));
		}
		if (values.containsKey("titulo")) {
			// Not trimmed here; the raw title goes to capitalizeSentence unchanged.
			setTitulo(Functions.capitalizeSentence(values.get("titulo")));
		}
		if (values.containsKey("endereco")) {
			setEndereco(values.get("endereco").trim());
		}
		if (values.containsKey("nome_bairro")) {
			// Kept as given (trimmed): the list screen groups the properties by this text.
			setBairro(values.get("nome_bairro").trim());
		}
		if (values.containsKey("nome_cidade")) {
			setCidade(values.get("nome_cidade").trim());
		}
		if (values.containsKey("aluguel")) {
			// Shown as it comes, so the text is already formatted for display.
			setAluguel(values.get("aluguel").trim());
		}
		if (values.containsKey("area_aproximada")) {
			// Assigned directly because the field has no setter.
			areaAproximada = values.get("area_aproximada").trim();
		}
		if (values.containsKey("latitude")) {
			// Decimal degrees with a point, such as "-3.7319".
			setLatitude(Double.parseDouble(values.get("latitude")));
		}
		if (values.containsKey("longitude")) {
			// A value that is not a number throws NumberFormatException, just as it does for the
			// latitude.
			setLongitude(Double.parseDouble(values.get("longitude")));
		}
	}

}

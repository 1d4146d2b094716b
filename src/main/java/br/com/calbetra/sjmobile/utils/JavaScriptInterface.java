package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Classe mediadora da comunicação entre o GoogleMaps de javascript e o Java.
 * */
public class JavaScriptInterface {
	private Context ctx;
	private int mapWidth, mapHeight;
	private double latitude, longitude;
	/**
	 * length[i] holds the count for supportedPlaces[i], and -1 means no reply yet. Both arrays
	 * must keep the same size and order.
	 */
	private int [] length = {-1,-1,-1,-1,-1,-1,-1};
	private String [] supportedPlaces = new String[]{"school", "clothing_store", "movie_theater", "bank", "grocery_or_supermarket", "shopping_mall", "others"};
	private String placesType;
	private String endereco;
	
	/**
	 * construtor com o contexto da aplicação. 
	 * @param ctx : contexto da aplicação
	 * */
	public JavaScriptInterface(Context ctx) {
		this.ctx = ctx;
		this.placesType = "undefined";
	}
	
	/**
	 * Cria um toast na tela
	 * @param toast : mensagem que irá aparecer no toast
	 * */
	public void showToast(String toast) {
		Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Seta a altura do mapa
	 * @param mapHeight altura da Map View
	 * */
	public void setMapHeight(int mapHeight){
		this.mapHeight = mapHeight;
	}
	
	/**
	 * Seta o width do mapa
	 * @param mapWidth largura da Map View
	 * */
	public void setMapWidth(int mapWidth){
		this.mapWidth = mapWidth;
	}
	
	/**
	 * Retorna a altura do mapa
	 * @return altura da Map View
	 * */
	public int getMapHeight(){
		return mapHeight;
	}
	
	/**
	 * retorna a largura do mapa
	 * @return largura do mapa
	 * */
	public int getMapWidth(){
		return mapWidth;
	}

	/**
	 * Setter da latitude
	 * @param latitude latitude referente
	 * */
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	
	/**
	 * Setter da longitude
	 * @param longitude longitude referente
	 * */
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	/**
	 * @return latitude
	 * */
	public double getLatitude(){
		return this.latitude;
	}
	
	/**
	 * @return longitude
	 * */
	public double getLongitude(){
		return this.longitude;
	}
	
	/**
	 * Método para configurar as respostas do javascript
	 * @param placeType tipo de estabelecimento retornado.
	 * @param length quantidade desses pontos
	 * */
	public void sendResponse(String placeType,String length){
		for(int i = 0; i < supportedPlaces.length; i++){
			if(supportedPlaces[i].equals(placeType)){
				// An unknown placeType is ignored, and a repeated one overwrites the earlier
				// count. A non-numeric length throws NumberFormatException.
				this.length[i] = Integer.parseInt(length);
			}
		}
	}
	
	/**
	 * Setter do tipo geral de estabelecimentos
	 * */
	public void setPlacesType(String placesType){
		this.placesType = placesType;
	}
	
	/**
	 * Getter do tipo geral de estabelecimento
	 * */
	public String getPlacesType(){
		return this.placesType;
	}
	
	/**
	 * Setter do endereço do imóvel
	 * */
	public void setEndereco(String endereco){
		this.endereco = endereco;
	}
	
	/**
	 * Getter do endereço do imóvel
	 * */
	public String getEndereco(){
		return this.endereco;
	}
	
	/**
	 * método que determina quando o loop chamado no javascript foi finalizado
	 * */
	public boolean isFinished(){
		// True only when all seven types, including "others", have replied. A count of 0 counts as
		// a reply.
		for(int i = 0; i < supportedPlaces.length; i++){
			if(this.length[i] == -1){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Método para retornar todos os tamanhos de cada estabelecimento.
	 * */
	public int[] getPlacesLengths(){
		// Returns the field itself, so changes by the caller affect isFinished().
		return length;
	}
}

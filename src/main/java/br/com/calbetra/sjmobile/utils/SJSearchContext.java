/*
 * Keeps one shared copy of the lookup lists behind the property search filters, plus the current
 * search and its result list. instance() creates the object on its first call. initialize(Context)
 * then loads cities, neighbourhoods per city, property types, prices, areas, room counts, parking
 * counts and features through MFFacade. The getters return the stored lists themselves, so every
 * caller sees the same objects. clear() drops only the search and its result.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;

import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.Area;
import br.com.calbetra.sjmobile.mfclient.Bairro;
import br.com.calbetra.sjmobile.mfclient.Caracteristica;
import br.com.calbetra.sjmobile.mfclient.Cidade;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.mfclient.Quarto;
import br.com.calbetra.sjmobile.mfclient.TipoImovel;
import br.com.calbetra.sjmobile.mfclient.Vaga;
import br.com.calbetra.sjmobile.mfclient.Valor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe singleton que mantém os dados e o estado da pesquisa.
 */
public class SJSearchContext {
	
	/**
	 * Created by the first instance() call and never replaced afterwards.
	 */
	private static SJSearchContext instance = null;
	/**
	 * Set to true only when every list loaded non-empty; while it is false, each initialize call
	 * reloads everything.
	 */
	private boolean initialized = false;
	
	private ArrayList<Cidade> cidades;
	private Map<Cidade, ArrayList<Bairro>> bairros;
	private ArrayList<TipoImovel> tiposImoveis;
	
	private ArrayList<Valor> valores;
	private ArrayList<Area> areas;
	private ArrayList<Quarto> quartos;
	private ArrayList<Vaga> vagas;
	private ArrayList<Caracteristica> caracteristicas;
	
	private MinhaPesquisa pesquisa;
	private ArrayList<Imovel> resultado;
	

	private SJSearchContext() 
	{
	}
	
	public synchronized static SJSearchContext instance()
	{
		// The check and the creation run under the class lock, so concurrent first calls still
		// create a single object.
		if(instance == null)
		{
			instance = new SJSearchContext();
		}
		
		return instance;
	}

	/**
	 * Returns whether all lists loaded. Example: an empty city list leaves bairros as an empty map
	 * and cidades holding only the placeholder, so the result is false and the next call queries
	 * again.
	 */
	public synchronized boolean initialize(Context context)
	{				
		if(!initialized)
		{
			MFFacade mf = new MFFacade();
			this.cidades = mf.selectAllCidades(context);
			
			if(this.cidades != null)
			{
				this.bairros = new HashMap<Cidade, ArrayList<Bairro>>();
				for(Cidade c : this.cidades)
				{
					this.bairros.put(c, mf.selectBairrosByCidade(context, c.getNome()));
				}
				
				// Added after the neighbourhood loop, so the placeholder sits at index 0 and has
				// no entry in bairros.
				Cidade def = new Cidade();
				def.setId(-1);
				def.setNome("Cidade");
				this.cidades.add(0, def);
			}
			
			this.tiposImoveis = mf.selectAllTiposImovel(context);
			this.valores = mf.selectAllValores(context);
			this.areas = mf.selectAllAreas(context);
			this.quartos = mf.selectAllQtdQuartos(context);
			this.vagas = mf.selectAllQtdVagas(context);
			this.caracteristicas = mf.selectAllOptCaracteristicas(context);
			
			// bairros is judged by map size, so it passes once any city was loaded, whatever that
			// city's neighbourhood list holds.
			this.initialized = this.cidades != null && this.cidades.size() > 0 &&
							   this.bairros != null && this.bairros.size() > 0 &&
							   this.tiposImoveis != null && this.tiposImoveis.size() > 0 &&
							   this.valores != null && this.valores.size() > 0 &&
							   this.areas != null && this.areas.size() > 0 &&
							   this.quartos != null && this.quartos.size() > 0 &&
							   this.vagas != null && this.vagas.size() > 0 &&
							   this.caracteristicas != null && this.caracteristicas.size() > 0;			
		}
		
		return this.initialized;
	}

	public ArrayList<Cidade> getCidades() {
		return this.cidades;
	}

	public Map<Cidade, ArrayList<Bairro>> getBairros() {
		return this.bairros;
	}

	public ArrayList<TipoImovel> getTiposImoveis() {
		return this.tiposImoveis;
	}

	public ArrayList<Valor> getValores() {
		return this.valores;
	}

	public ArrayList<Area> getAreas() {
		return this.areas;
	}

	public ArrayList<Quarto> getQuartos() {
		return this.quartos;
	}

	public ArrayList<Vaga> getVagas() {
		return this.vagas;
	}

	public ArrayList<Caracteristica> getCaracteristicas() {
		return this.caracteristicas;
	}
	
	public MinhaPesquisa getPesquisa()
	{
		return this.pesquisa;
	}
	
	public void setPesquisa(MinhaPesquisa pesquisa)
	{
		this.pesquisa = pesquisa;
	}
	
	public ArrayList<Imovel> getResultado()
	{
		return this.resultado;
	}
	
	public void setResultado(ArrayList<Imovel> resultado)
	{
		this.resultado = resultado;
	}
	
	/**
	 * The lookup lists and the initialized flag stay, so no reload follows.
	 */
	public void clear()
	{
		this.pesquisa = null;
		this.resultado = null;
	}
}

/*
 * Keeps one process-wide inspection session. login authenticates through MFFacade and, on success,
 * caches the token, the user's ImovelVistoria list, the ComodoVistoria list and the closing text.
 * The later operations build a SJVistoriaServiceProxy from the stored context, send the change
 * with the stored token, and copy each accepted result into the cached lists. A successful login
 * must come first, because addVistoria, updateVistoria, addFotoVistoria, finalizeVistoria and
 * delFotoVistoria dereference context, userAuth and, for most of them, imoveis, and logout sets
 * all three to null. Only getInstance is synchronized; the fields themselves are read and written
 * without locking.
 */
package br.com.calbetra.sjmobile.mf;

import android.content.Context;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.mfclient.AutenticacaoVistoria;
import br.com.calbetra.sjmobile.mfclient.ComodoVistoria;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SJVistoriaModelContext {

	private boolean logged = false;
	private Context context;
	/**
	 * Built once when the class loads, and the private constructor prevents any other instance.
	 */
	private static final SJVistoriaModelContext instance = new SJVistoriaModelContext();
	private AutenticacaoVistoria userAuth;
	private ArrayList<ImovelVistoria> imoveis;
	/**
	 * Holds the id set by the last successful addVistoria. finalizeVistoria, logout and the setter
	 * clear or replace it.
	 */
	private Long vistoriaAberta = null;
	private ArrayList<ComodoVistoria> comodos;
	private String finalizaTexto = null;
	
	private SJVistoriaModelContext(){}

	public synchronized static SJVistoriaModelContext getInstance() {
		return instance;
	}
	
	public boolean login(Context c,String cpfcnpj, String senha) {
		// Clearing first means a failed attempt ends with logged false and no previous user's
		// token, imoveis or open inspection left behind.
		logout();
		
		context = c;
		
		MFFacade mf = new MFFacade();
		
		AutenticacaoVistoria auth = mf.vistoriaAuthentication(context, cpfcnpj, senha);
		// The session counts as logged in only if the facade returned an object and that object
		// reports itself valid.
		logged = (auth != null && auth.isValido());
		if(logged) {
			userAuth = auth;
			
			//Carregar dados 
			imoveis = mf.selectImoveisVistoria(context, userAuth.getToken());
			comodos = mf.selectAllComodosVistoria(context);
			finalizaTexto = mf.selectFinalizaVistoriaTexto(context);
		}
		
		return logged;
	}
	
	public void logout() {
		logged = false;
		context = null;
		imoveis = null;
		userAuth = null;
		vistoriaAberta = null;
	}
	
	/**
	 * Finds the imovel whose id matches the inspection's cdImovel and posts the inspection only if
	 * that imovel allows adding. It returns true once the new inspection is inserted at the front
	 * of that imovel's list, and false for no match, not allowed or a bad reply.
	 */
	public boolean addVistoria(Vistoria vistoria) {
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(context.getString(R.string.sj_vistoriaServiceUrl)); 
		
		for(ImovelVistoria imovel : imoveis) {
			if(imovel.getId() == vistoria.getCdImovel()) {
				if(imovel.isPodeAdicionar()) {
					// The two meter readings are rounded to the nearest whole number before
					// sending, for example 12.5 becomes 13.
					ArrayList<String> result = proxy.addVistoria(vistoria.getCdImovel(), vistoria.getTpVistoria(), Math.round(vistoria.getCoelce()), 
							Math.round(vistoria.getCagece()), vistoria.getQtdChaves(), userAuth.getToken(), vistoria.getRealizadoPor());
					// The server must answer with exactly two parts, the id and a date. Any other
					// reply leaves the loop and returns false.
					if(result == null || result.size() != 2)
						break;
					
					try{

						vistoria.setCdVistoria(Long.parseLong(result.get(0)));
						
						// Parses the inspection's own date with a fractional-second suffix and
						// formats it again without that suffix. The server date in the second part
						// is not used on this path.
						String newFormat = "dd/MM/yyy HH:mm:ss";
						String oldFormat = "dd/MM/yyy HH:mm:ss.S";
						SimpleDateFormat sdf1 = new SimpleDateFormat(oldFormat);
						SimpleDateFormat sdf2 = new SimpleDateFormat(newFormat);
						String date = sdf2.format(sdf1.parse(vistoria.getDtVistoria()));
						
						vistoria.setDtVistoria(date);
						vistoriaAberta = vistoria.getCdVistoria();
						
						if(imovel.getVistorias() == null)
							imovel.setVistorias(new ArrayList<Vistoria>());
						// Inserting at index 0 keeps the newest inspection first.
						imovel.getVistorias().add(0,vistoria);
						return true;
					}
					catch(Exception e){
						vistoria.setCdVistoria(Long.parseLong(result.get(0)));
						vistoria.setDtVistoria(result.get(1));
						
						vistoriaAberta = vistoria.getCdVistoria();
						
						if(imovel.getVistorias() == null)
							imovel.setVistorias(new ArrayList<Vistoria>());
						imovel.getVistorias().add(0,vistoria);
						return true;
					}
	            
				}
				// The ids are treated as unique, so after the first match no later imovel is
				// checked.
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Sends every field again under the existing cdVistoria. Nothing in the cached lists changes,
	 * whatever the result.
	 */
	public boolean updateVistoria(Vistoria vistoria) {
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(context.getString(R.string.sj_vistoriaServiceUrl)); 
		
		return proxy.updateVistoria(vistoria.getCdVistoria(),vistoria.getCdImovel(), vistoria.getTpVistoria(), Math.round(vistoria.getCoelce()), 
				Math.round(vistoria.getCagece()), vistoria.getQtdChaves(), userAuth.getToken(), vistoria.getRealizadoPor());
	}
	
	/**
	 * Searches every imovel's inspections for the photo's cdVistoria. The photo is uploaded only
	 * if that inspection is still open. It returns true when the server gives back a photo id,
	 * which is stored on the photo before the photo is placed first in the inspection's list.
	 */
	public boolean addFotoVistoria(FotoVistoria foto) {
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(context.getString(R.string.sj_vistoriaServiceUrl));
		
		for(ImovelVistoria imovel : imoveis) {
			// Imoveis that have no inspection list yet are skipped instead of failing.
			if(imovel.getVistorias() == null)
				continue;
			for(Vistoria vistoria  : imovel.getVistorias()) {
				if(vistoria.getCdVistoria() == foto.getCdVistoria()) {
					if(vistoria.isVistoriaAberta()) {
						//Request proxy
						String cdFoto = proxy.addFotoVistoria(foto.getCdVistoria(), foto.getCdImovel(),
								foto.getComodo(), foto.getTpComodo(), foto.getComentarios(), foto.getFoto(), userAuth.getToken());
						// A null id means the request failed or the server answered with something
						// other than HTTP 200.
						if(cdFoto != null) {
							foto.setCdFoto(cdFoto);
							if(vistoria.getFotos() == null)
								vistoria.setFotos(new ArrayList<FotoVistoria>());
							vistoria.getFotos().add(0, foto);
							return true;
						}
					}
					// Only the first matching vistoria of each imovel is considered
					break;
				}
			}
		}
		
		return false;
	}

	public boolean finalizeVistoria(Vistoria vistoria) {
        SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(context.getString(R.string.sj_vistoriaServiceUrl));

        boolean result = proxy.finalizeVistoria(vistoria.getCdVistoria(), userAuth.getToken());
        if (result) {
            vistoriaAberta = null;
            // Marking the inspection closed makes addFotoVistoria and delFotoVistoria refuse it
            // afterwards.
            vistoria.setVistoriaAberta(false);
            return true;
        }

        return false;
    }
	
	/**
	 * Follows the same search as addFotoVistoria. The server's answer is returned as it is, and
	 * the local list is changed only when the server reports success.
	 */
	public boolean delFotoVistoria(FotoVistoria foto) {
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(context.getString(R.string.sj_vistoriaServiceUrl));
		
		for(ImovelVistoria imovel : imoveis) {
			if(imovel.getVistorias() == null)
				continue;
			for(Vistoria vistoria  : imovel.getVistorias()) {
				if(vistoria.getCdVistoria() == foto.getCdVistoria()) {
					if(vistoria.isVistoriaAberta()) {
						//Request proxy
						boolean success = proxy.delFotoVistoria(foto.getCdVistoria(), foto.getCdFoto(), userAuth.getToken());
						if(success)
							vistoria.getFotos().remove(foto);
						return success;
					}
					// Only the first matching vistoria of each imovel is considered
					break;
				}
			}
		}
		
		return false;
	}
	
	public boolean recoverPassword(Context c, String cpfcnpj) {
		// Takes its own context: the screen opens before any login.
		SJVistoriaServiceProxy proxy = new SJVistoriaServiceProxy(c.getString(R.string.sj_vistoriaServiceUrl));
		return proxy.recoverPassword(cpfcnpj);
	}
	
	public Long getVistoriaAberta() {
		return vistoriaAberta;
	}

	/**
	 * Lets callers set or clear the open inspection id without going through the service.
	 */
	public void setVistoriaAberta(Long vistoriaAberta) {
		this.vistoriaAberta = vistoriaAberta;
	}

	public ArrayList<ImovelVistoria> getImoveis() {
		return imoveis;
	}
	
	public String getFinalizaTexto() {
		return finalizaTexto;
	}

	public boolean isLogged() {
		return logged;
	}

	public AutenticacaoVistoria getUserAuth() {
		return userAuth;
	}

	public ArrayList<ComodoVistoria> getComodos() {
		return comodos;
	}

}

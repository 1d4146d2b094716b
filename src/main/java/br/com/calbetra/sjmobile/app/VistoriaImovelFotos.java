/*
 * Shows the photos of one inspection of one property in a grid and lets the user add more while
 * that inspection is open. onCreate resolves the property and inspection from the shared
 * SJVistoriaModelContext by the imovelId and vistoriaID extras. addFoto checks that this
 * inspection is the one the context marks open, then offers a dialog: camera, gallery, later or
 * finish. A captured or picked image becomes JPEG bytes and goes to VistoriaFotoDetalhe with the
 * property id, and onResume redraws the grid on return.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.FotosVistoriaGridAdapter;
import br.com.calbetra.sjmobile.utils.Functions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Photo grid for one inspection of one property. "imovelId" must match a property in
 * SJVistoriaModelContext; a "vistoriaID" matching none of its inspections shows no photos.
 */
public class VistoriaImovelFotos extends Activity {

	/**
	 * Set in onCreate; addFoto, the dialog handlers and onActivityResult read its id and
	 * inspection list.
	 */
	private ImovelVistoria imovel;
	/**
	 * Null when no inspection matches vistoriaID; the adapter then gets null in place of a photo
	 * list.
	 */
	private Vistoria vistoria;
	
	private GridView rootLayout;
	private FotosVistoriaGridAdapter fotosAdapter;
	
	Typeface tf = null;
	
	/**
	 * Camera output target, rebuilt each time the camera option is chosen.
	 */
	private File sdImageMainDirectory;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The adapter was built in onCreate on the inspection's photo list, so this redraw shows
		// whatever that list holds now.
		if(this.fotosAdapter != null){
			fotosAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_imovel_fotos);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			// If no property matches, imovel stays null and the loop below fails. If no inspection
			// matches, as for a property with none yet, vistoria stays null and no photo is shown.
			long imovelId = extras.getLong("imovelId");
			long vistoriaID = extras.getLong("vistoriaID");
					
			for(ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis()){
				if(iv.getId() == imovelId){
					this.imovel = iv;
					
					break;
				}
			}
			
			for(Vistoria vist : imovel.getVistorias()){
				if(vist.getCdVistoria() == vistoriaID){
					this.vistoria = vist;
					
					break;
				}
			}
		}
		
		this.rootLayout = (GridView) findViewById(R.id.fotosGrid);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		
		Button addFotoBtn = (Button) findViewById(R.id.btnAddFoto);
		addFotoBtn.setTypeface(tf, Typeface.BOLD);
		
		TextView lbTitulo = (TextView) findViewById(R.id.titulo);
			lbTitulo.setTypeface(tf, Typeface.BOLD);
		
		// The button shows only for a found inspection marked open; addFoto still checks against
		// the context's open code.
		if(this.vistoria == null || !this.vistoria.isVistoriaAberta()){
			addFotoBtn.setVisibility(View.GONE);
		}
		
		this.fotosAdapter = new FotosVistoriaGridAdapter(this, this.vistoria != null ? this.vistoria.getFotos() : null);
			
		this.rootLayout.setAdapter(fotosAdapter);
	}
	
	/**
	 * Adding is allowed only when the property has some open inspection and the context's open
	 * code equals this screen's inspection code. For example, context 9 and screen 9 pass; context
	 * 9 with screen 7, or no context value, show the toast.
	 */
	public void addFoto(View view){
		boolean podeAdicionar = false;

		for(Vistoria v : this.imovel.getVistorias()){
			if(v.isVistoriaAberta()){
				podeAdicionar = true;
				break;
			}
		}

		// Só permite adicionar fotos na vistoria marcada como aberta no contexto
		if(podeAdicionar){
			if(SJVistoriaModelContext.getInstance().getVistoriaAberta() != null){
				if(SJVistoriaModelContext.getInstance().getVistoriaAberta().longValue() != this.vistoria.getCdVistoria()){
					podeAdicionar = false;
				}else{
					podeAdicionar = true;
				}
			}else{
				podeAdicionar = false;
			}
		}

		if(podeAdicionar){
			alertFotos();
		}else{
			Functions.showLongToast(this, "Não é possível adicionar imagens na vistoria.");
		}
	}
	
	/**
	 * Options are chosen by index: 0 camera, 1 gallery, 2 back to the property's inspections, 3
	 * finish. Cancelling the dialog also goes back to the inspections and closes this screen.
	 */
	private void alertFotos(){
		CharSequence[] items = {"Câmera","Álbum de Fotos", "Adicionar Depois","Finalizar Vistoria"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Escolha uma das opções.");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				VistoriaImovelVistorias.abrir(VistoriaImovelFotos.this, imovel.getId());
				VistoriaImovelFotos.this.finish();
			}
		});
		builder.setItems(items,  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(item == 0){
		        	// The camera is asked to write to SJ/sj under external storage with a size
		        	// limit of 256 × 1024 = 262144 bytes, passed as a string. Its result returns
		        	// with request code 0.
		        	File root = new File(Environment.getExternalStorageDirectory()+File.separator+"SJ"+File.separator);
					root.mkdirs();
					sdImageMainDirectory = new File(root, "sj");
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);         
				    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, sdImageMainDirectory);
				    cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(256 * 1024));
				    startActivityForResult(cameraIntent, 0);
		        }else if(item==1){
		        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 1 marks a gallery pick in onActivityResult.
					startActivityForResult(photoPickerIntent, 1);
		        }else if(item == 2){
		        	VistoriaImovelVistorias.abrir(VistoriaImovelFotos.this, imovel.getId());
		        	VistoriaImovelFotos.this.finish();
		        }else{
		        	// Finishing needs at least one photo in this inspection; ConfirmaVistoria then
		        	// replaces this screen.
		        	if(vistoria.getFotos().size() != 0){
		        		Functions.redirect(VistoriaImovelFotos.this, ConfirmaVistoria.class, true);
		        		VistoriaImovelFotos.this.finish();
		        	}else{
		        		Functions.showLongToast(VistoriaImovelFotos.this, "Insira pelo menos uma foto.");
		        	}
		        }
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		// Cancelled picks do nothing. If decoding throws, it is told and the detail screen does not
		// open.
		if(resultCode == RESULT_OK) {  
			Intent intent = new Intent(VistoriaImovelFotos.this, VistoriaFotoDetalhe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("imovelId", this.imovel.getId());
				
			byte[] result = null;
			Bitmap bitMap = null;
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Gallery images decode at 1/8 of each side, so a 4000×3000 image loads as 500×375.
			options.inSampleSize = 8;
			
			try {
				if(requestCode == 0){
					// The camera path takes the bitmap from the result's "data" extra and
					// compresses it at quality 60 without the scaling step.
					Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data"); 
						
					result = convertBitmapToBytes(photo, 60);
				}
				
				if(requestCode == 1){
					Uri selectedImage = imageReturnedIntent.getData();
					
					InputStream entrada = this.getContentResolver().openInputStream(selectedImage);
					bitMap = BitmapFactory.decodeStream(entrada, null, options);
					entrada.close();
					
					// Rescales to 200 density-independent pixels high before compressing at
					// quality 80.
					bitMap = scaleDownBitmap(bitMap, 200);
					
					result = convertBitmapToBytes(bitMap, 80);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Functions.showLongToast(this, "Falha ao ler a foto.");
				return;
			}
				
			// For request codes other than 0 and 1, result is still null here.
			intent.putExtra("imagem", result);
				
			startActivity(intent);
		}
	}
	
	/**
	 * JPEG at the given quality, so a lower quality gives fewer bytes.
	 */
	private byte[] convertBitmapToBytes(Bitmap bitmap, int quality){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		
		return stream.toByteArray();
	}
	
	/**
	 * Scales to newHeight dp in pixels, keeping the aspect ratio, and can enlarge as well as
	 * shrink. For example, density 2.0 and newHeight 200 give h 400; a 500×375 source then gives w
	 * = (int)(400·500/375.0) = 533.
	 */
	private Bitmap scaleDownBitmap(Bitmap photo, int newHeight) { 
		final float densityMultiplier = this.getApplicationContext().getResources().getDisplayMetrics().density;        

		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth()/((double) photo.getHeight()));

		photo = Bitmap.createScaledBitmap(photo, w, h, true);

		return photo;
	}
}

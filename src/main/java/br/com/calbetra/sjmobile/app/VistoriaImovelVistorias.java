/*
 * Lists the inspections of one property and is where one is started or continued. onCreate finds
 * the property in the shared SJVistoriaModelContext by the imovelId extra, records its open
 * inspection's code there, and fills the header and list. A tapped inspection opens
 * VistoriaImovelFotos. addVistoria offers the photo dialog when the context holds an open code,
 * else opens VistoriaTermos. Photos taken or picked here follow the same JPEG path to
 * VistoriaFotoDetalhe as in VistoriaImovelFotos. Back and a cancelled dialog both ask before
 * leaving, and abrir lets other screens return here.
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
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.ListaVistoriasAdapter;
import br.com.calbetra.sjmobile.utils.SJImovelContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class VistoriaImovelVistorias extends Activity {

	private Typeface tf = null;
	
	/**
	 * Set once in onCreate; the other methods read its id and inspection list.
	 */
	private ImovelVistoria imovel;
	
	private ListView listVistorias;
	private ListaVistoriasAdapter vistoriasAdapter;
	
	/**
	 * Camera output target, rebuilt each time the camera option is chosen.
	 */
	private File sdImageMainDirectory;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(this.vistoriasAdapter != null){
			// On return, the list is redrawn, moved back to its first item and its visible rows
			// rebuilt, so changes in the inspections or their open flags show.
			this.vistoriasAdapter.notifyDataSetChanged();
			this.listVistorias.setSelectionAfterHeaderView();
			this.listVistorias.invalidateViews();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vistoria_imovel_vistorias);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			long imovelId = extras.getLong("imovelId");
					
			for(ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis()){
				if(iv.getId() == imovelId){
					this.imovel = iv;
					
					break;
				}
			}
		}
		
		// Stores the open inspection's code in the shared context. If several are open, the last
		// one in list order wins. If none is open, the context holds none.
		SJVistoriaModelContext.getInstance().setVistoriaAberta(null);
		// Each creation of this screen overwrites the context value that addVistoria here and
		// addFoto in VistoriaImovelFotos read.
		for(Vistoria vist : this.imovel.getVistorias()){
			if(vist.isVistoriaAberta()){
				SJVistoriaModelContext.getInstance().setVistoriaAberta(vist.getCdVistoria());
			}
		}
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		
		TextView lbImovelTitulo = (TextView) findViewById(R.id.lbImovelTitulo);
		TextView lbImovelDesc = (TextView) findViewById(R.id.lbImovelDesc);
		ImageView imovelImg = (ImageView) findViewById(R.id.imovelImg);
		
		this.listVistorias = (ListView) findViewById(R.id.listVistorias);
		
		Button btnAddVistoria = (Button) findViewById(R.id.btnAddVistoria);
		
		TextView lbTitulo = (TextView) findViewById(R.id.titulo);
		
		lbImovelTitulo.setTypeface(tf, Typeface.BOLD);
		lbImovelDesc.setTypeface(tf, Typeface.BOLD);
		btnAddVistoria.setTypeface(tf, Typeface.BOLD);
		lbTitulo.setTypeface(tf, Typeface.BOLD);
		
		// The header, list and add button are filled only when a property was found.
		if(imovel != null){
			lbImovelTitulo.setText(imovel.getTitulo());
			lbImovelDesc.setText(imovel.getEndereco());
			
			if(imovel.getImagemThumb() != null){
				// The thumbnail is held as encoded image bytes and decoded in full on each
				// creation.
				Bitmap bitMap = BitmapFactory.decodeByteArray(imovel.getImagemThumb(), 0, imovel.getImagemThumb().length);
				imovelImg.setImageBitmap(bitMap);
			}
			
			this.vistoriasAdapter = new ListaVistoriasAdapter(getApplicationContext(), imovel.getVistorias());
			this.listVistorias.setAdapter(this.vistoriasAdapter);
			this.listVistorias.setClickable(true);
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Vistoria vistoria = (Vistoria)VistoriaImovelVistorias.this.listVistorias.getItemAtPosition(position);
					
					Intent intent = new Intent(VistoriaImovelVistorias.this, VistoriaImovelFotos.class);
						// If a VistoriaImovelFotos is already in the task, the activities above it
						// are cleared and it gets this intent through onNewIntent instead of being
						// recreated.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Sends this property's id together with the tapped inspection's code.
						// VistoriaImovelFotos looks up both in the context list.
						intent.putExtra("imovelId", imovel.getId());
						intent.putExtra("vistoriaID", vistoria.getCdVistoria());
					startActivity(intent);
				}
			};
			
			this.listVistorias.setOnItemClickListener(listener);
			
			// Whether the add button shows depends only on isPodeAdicionar.
			if (imovel.isPodeAdicionar()){
				btnAddVistoria.setVisibility(View.VISIBLE);
			}else{
				btnAddVistoria.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns to the inspections of the given property, as the login does: an instance already in
	 * the task is reused, else a new one starts with the property's id.
	 */
	static void abrir(Activity tela, long imovelId) {
		Intent intent = new Intent(tela, VistoriaImovelVistorias.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("imovelId", imovelId);
		tela.startActivity(intent);
	}
	
	/**
	 * A 30 ms vibration confirms the tap. An open code in the context leads to the photo dialog
	 * for that inspection; no code leads to the terms screen for a new one. Any exception in this
	 * path is discarded.
	 */
	public void addVistoria(View v){
		Vibrator vi = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vi.vibrate(30);
		
		try{
			boolean hasVistoriaNoDia = false;
			
			if(SJVistoriaModelContext.getInstance().getVistoriaAberta() != null){
				hasVistoriaNoDia = true;
			}
			
			if(hasVistoriaNoDia){
				alertFotos();
			}else{
				Intent intent = new Intent(VistoriaImovelVistorias.this, VistoriaTermos.class);
		        // NO_HISTORY drops VistoriaTermos from the back stack once the user leaves it, and
		        // EXCLUDE_FROM_RECENTS keeps its task out of the recents list.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
		        		| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		        intent.putExtra("imovelId", imovel.getId());
						
		        startActivity(intent);
			}
		}catch(Exception ex){
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Perceba que existe uma chamada ao inflate para "pegar"
		// a definição das opções do menu no XML "navegacao.xml"
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only Sair calls fechar, which runs the default back
		// handling.
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
	            alerta.setTitle("Confirmar");
	            alerta.setMessage("Deseja realmente sair?");
	            alerta.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) {
	                	VistoriaImovelVistorias.this.fechar();
	                }
	            });
	            alerta.setNegativeButton("Cancelar",  new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	//Fecha o Alerta
	                }
	            });         
	            AlertDialog alert = alerta.create();
	            alert.show();
	}
	
	/**
	 * Offers the same four options as VistoriaImovelFotos, but option 2 only closes the dialog,
	 * and cancelling asks whether to leave.
	 */
	private void alertFotos(){
		CharSequence[] items = {"Câmera","Álbum de Fotos", "Adicionar Depois","Finalizar Vistoria"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Existe uma vistoria em aberto.Escolha uma das opções.");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AlertDialog.Builder alerta = new AlertDialog.Builder(VistoriaImovelVistorias.this);
	            alerta.setTitle("Confirmar");
	            alerta.setMessage("Deseja realmente sair?");
	            alerta.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) {
	                	VistoriaImovelVistorias.this.fechar();
	                }
	            });
	            alerta.setNegativeButton("Cancelar",  new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	//Fecha o Alerta
	                }
	            });         
	            AlertDialog alert = alerta.create();
	            alert.show();
			}
		});
		builder.setItems(items,  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(item == 0){
		        	// Output target is SJ/sj under external storage with a 262144-byte size limit;
		        	// the result returns with request code 0.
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
					startActivityForResult(photoPickerIntent, 1);
		        }else if(item == 2){
		        	// "Adicionar Depois": apenas fecha o diálogo
		        } else {
		        	// Picked the same way onCreate picked the context's open code: the last open
		        	// inspection in list order.
		        	Vistoria vistoria = null;
		        	
					for(Vistoria vist : VistoriaImovelVistorias.this.imovel.getVistorias()){
						if(vist.isVistoriaAberta()){
							vistoria = vist;
						}
					}
					
					// At least one photo is required before ConfirmaVistoria replaces this screen.
					if(vistoria.getFotos().size() != 0){
						Functions.redirect(VistoriaImovelVistorias.this , ConfirmaVistoria.class, true);
						VistoriaImovelVistorias.this.finish();
					}else{
						Functions.showLongToast(VistoriaImovelVistorias.this, "Insira pelo menos uma foto.");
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
			Intent intent = new Intent(VistoriaImovelVistorias.this, VistoriaFotoDetalhe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("imovelId", this.imovel.getId());
				
			byte[] result = null;
			Bitmap bitMap = null;
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Gallery images decode at 1/8 of each side before scaling, as in VistoriaImovelFotos.
			options.inSampleSize = 8;
			
			try {
				if(requestCode == 0){
					Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data"); 
						
					result = convertBitmapToBytes(photo, 60);
				}
				
				if(requestCode == 1){
					Uri selectedImage = imageReturnedIntent.getData();
					
					InputStream entrada = this.getContentResolver().openInputStream(selectedImage);
					bitMap = BitmapFactory.decodeStream(entrada, null, options);
					entrada.close();
					
					bitMap = scaleDownBitmap(bitMap, 200);
					
					result = convertBitmapToBytes(bitMap, 80);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Functions.showLongToast(this, "Falha ao ler a foto.");
				return;
			}
				
			intent.putExtra("imagem", result);
				
			startActivity(intent);
		}
	}
	
	/**
	 * Calls the superclass back handling directly, because onBackPressed here is overridden to
	 * show the confirmation.
	 */
	private void fechar(){
		super.onBackPressed();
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
	 * Height is newHeight × density in pixels and width keeps the ratio. For example, density 1.5
	 * gives h 300, and a 400×300 source gives w 400.
	 */
	private Bitmap scaleDownBitmap(Bitmap photo, int newHeight) { 
		final float densityMultiplier = this.getApplicationContext().getResources().getDisplayMetrics().density;        

		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth()/((double) photo.getHeight()));

		photo = Bitmap.createScaledBitmap(photo, w, h, true);

		return photo;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
			boolean retorno = true;	
			
			// Cleared before the switch, so every menu choice clears SJImovelContext, even one
			// that is not matched.
			SJImovelContext.instance().clear();
			
			switch (item.getItemId()) {
				case R.id.inicio:
					Functions.redirect(this, Home.class);
					break;
				case R.id.institucional:
					Functions.redirect(this, Sobre.class);
					break;
				case R.id.favImoveis:
					// finish only marks this activity to close, so the redirect still runs from
					// it.
					this.finish();
					Functions.redirect(this, ListaMeusImoveis.class);
					
					break;
				case R.id.favPesquisas:
					Functions.redirect(this, ListaMinhasPesquisas.class);
					
					break;
				case R.id.realidadeAumentada:
					Functions.redirect(this, Redor.class);
					
					break;
				case R.id.contato:
					// A send intent with a fixed recipient and subject, handled by whatever app
					// the user has for text/plain.
					Intent it = new Intent(Intent.ACTION_SEND); 
		            //define o tipo de email que sera enviado...   
		            it.setType("text/plain");
		            //define o email do destinatario deste email  
		            it.putExtra(Intent.EXTRA_EMAIL, new String[] {"atendimento@imobiliaria.example"});
		            //define o titulo do assunto desse email  
		            it.putExtra(Intent.EXTRA_SUBJECT, "Título qualquer"); 
		            startActivity(it);
					
					break;
				default:
					retorno = super.onOptionsItemSelected(item);
			}
			
			return retorno;
	}
}

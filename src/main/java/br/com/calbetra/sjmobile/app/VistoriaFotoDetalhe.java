/*
 * Shows one inspection photo with its details, either to add a new photo or to view one already
 * stored. onCreate reads the intent extras: a null fotoId means add mode, which wraps the passed
 * bytes in a new FotoVistoria. Otherwise the photo is looked up among the property's inspections
 * held by the shared SJVistoriaModelContext. The mode decides which buttons are visible and
 * whether the fields can be edited. Sending fills the photo from the spinners and fields and
 * uploads it on a background task; after a successful upload, a menu can capture or pick another
 * image, which onActivityResult hands to replace to reset the screen in add mode.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ComodoVistoria;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.LockableScrollView;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SpinnerArrayAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VistoriaFotoDetalhe extends Activity {
	/**
	 * Holds at most one progress dialog at a time, because startLoading dismisses the previous one
	 * before it shows a new one.
	 */
	private ProgressDialog activeProgressDialog;
	/**
	 * Rooms from the shared context; their names fill cbComodo. When this is null the room spinner
	 * gets no adapter.
	 */
	private ArrayList<ComodoVistoria> comodos;
	private Button btnEnviar;
	private Button btnCancelar;
	private Button btnRemover;
	private ImageView imgVistoria;
	private ImageButton btnInfoComodo;
	private ImageButton btnEspeComodo;
	private Spinner cbVistoria;
	private Spinner cbComodo;
	private TextView txtAdicionarFoto;
	private TextView txtVistoria;
	private TextView txtComodo;
	private TextView txtTipoComodo;
	private TextView txtComentarios;
	private EditText tpComodo;
	Typeface tf = null;
	private EditText comentarios;
	/**
	 * Texts of the items currently selected in the two spinners; the send button reads them into
	 * the photo.
	 */
	String spVistoria;
	String spComodo;	
    private long imovelId;
    private long vistoriaId;
    private Vistoria vistoria;
    /**
     * Bytes of the image shown in add mode, taken from the extras or from onActivityResult.
     */
    private byte[] imagem;
    private ImovelVistoria imovel;
    /**
     * True exactly when fotoId is null; onCreate and replace both recompute it.
     */
    private boolean isAdd = false;
    /**
     * File passed to the camera intent as its output extra.
     */
    private File sdImageMainDirectory;
    private FotoVistoria foto;
    /**
     * Id of the stored photo being viewed; null means a new photo is being added.
     */
    private String fotoId;
    private LockableScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_add_detalhes_fotos);
		// The comments field's touch listener switches this view's scrolling off and on.
		scroll = (LockableScrollView)findViewById(R.id.root);
		scroll.setScrollbarFadingEnabled(true);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");

        txtAdicionarFoto = (TextView) findViewById(R.id.adicionarFoto);
        txtVistoria = (TextView) findViewById(R.id.txtVistoria);
        txtComodo = (TextView) findViewById(R.id.txtComodo);
        txtTipoComodo = (TextView) findViewById(R.id.txtTpComodo);
        txtComentarios = (TextView) findViewById (R.id.txtComentarios);
        btnEnviar = (Button) findViewById(R.id.enviarDetalhesFoto);
        btnInfoComodo = (ImageButton) findViewById(R.id.imageComodo);
        btnEspeComodo = (ImageButton)findViewById(R.id.imageEspeComodo);
        btnCancelar = (Button) findViewById(R.id.cancelar);
        btnRemover = (Button) findViewById(R.id.removerFoto);
		cbVistoria = (Spinner) findViewById(R.id.spnVistoria);
		cbComodo = (Spinner) findViewById(R.id.spnComodo);
		imgVistoria = (ImageView) findViewById(R.id.imageVistoria);

    	txtAdicionarFoto.setTypeface(tf, Typeface.BOLD);
        txtVistoria.setTypeface(tf, Typeface.BOLD);
        txtComodo.setTypeface(tf, Typeface.BOLD);
        txtTipoComodo.setTypeface(tf, Typeface.BOLD);
        txtComentarios.setTypeface(tf, Typeface.BOLD);
        btnEnviar.setTypeface(tf, Typeface.BOLD);
        btnCancelar.setTypeface(tf, Typeface.BOLD);
        btnRemover.setTypeface(tf, Typeface.BOLD);
    	
		// Without extras, fotoId stays null and imovelId stays 0, so the screen opens in add mode
		// and looks up property 0.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	imagem = extras.getByteArray("imagem");
            imovelId = extras.getLong("imovelId");
            vistoriaId = extras.getLong("vistoriaId");
            fotoId = extras.getString("fotoId");
        }
        
        // Reset before the check, so the mode depends only on the current fotoId.
        isAdd = false;
        
        if(fotoId == null)
        	isAdd = true;
        
        comodos = SJVistoriaModelContext.getInstance().getComodos();
        
        // Vistoria Imóvel ID
    	for(ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis()){
    		if(iv.getId() == imovelId)
    		{
    			imovel = iv;
    			break;
    		}
    	}
    	
        // View mode finds the inspection whose code equals vistoriaId, then the photo whose id
        // matches fotoId ignoring case. isFinished lets the outer loop stop once the inner loop
        // has found it.
        if(!isAdd)
        {
        	boolean isFinished = false;
        	for(Vistoria v :imovel.getVistorias())
        	{
        		if(v.getCdVistoria() == vistoriaId)
        		{
        			for(FotoVistoria fv : v.getFotos())
        			{      
        				if(fv.getCdFoto().equalsIgnoreCase(fotoId))
        				{
        					foto = fv;
        					vistoria = v;
        					isFinished = true;
        					break;
        				}
        			}
        			if(isFinished)
        				break;
        		}
        	}
        }else{
        	// The new photo carries only the property id and the bytes here; the inspection and
        	// room come from the spinner listeners and from the send button.
        	foto = new FotoVistoria();
        	foto.setCdImovel(imovel.getId());
        	foto.setFoto(imagem);
        }
        
        // Decodes the whole byte array into the preview bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(foto.getFoto(), 0, foto.getFoto().length);
        imgVistoria.setImageBitmap(bmp);

        
        // Add mode shows send and the two help buttons and hides remove. View mode hides those
        // three and shows remove only while the photo's inspection is still open.
        if(isAdd)
        {
        	btnRemover.setVisibility(View.INVISIBLE);
        	btnEnviar.setVisibility(View.VISIBLE);
        	btnInfoComodo.setVisibility(View.VISIBLE);
        	btnEspeComodo.setVisibility(View.VISIBLE);
        }
        else{
        	btnEnviar.setVisibility(View.INVISIBLE);
        	btnInfoComodo.setVisibility(View.INVISIBLE);
        	btnEspeComodo.setVisibility(View.INVISIBLE);
        	if(vistoria.isVistoriaAberta())
        		btnRemover.setVisibility(View.VISIBLE);
        	else
        		btnRemover.setVisibility(View.INVISIBLE);
        }
        
        // Must run before the search below, because it sets the adapters and spComodo.
        carregarSpinners();
        
        // Selects the room whose trimmed label equals the trimmed spComodo, e.g. spComodo " Sala "
        // matching "Sala" at position 2 selects 2. With no match, position 0 is selected.
        int indexComodo = 0; 
        for(int i = 0; i < cbComodo.getCount(); i++)
        {
        	cbComodo.getItemAtPosition(i).toString();
        	if(cbComodo.getItemAtPosition(i).toString().trim().equals(spComodo.trim()))
        	{
        		indexComodo = i;
        		break;
        	}
        		
        }
        cbComodo.setSelection(indexComodo);
        
		cbVistoria.setOnItemSelectedListener(new OnItemSelectedListener()
        {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
	            spVistoria = parent.getItemAtPosition(position).toString();
	            // A photo only shown keeps its own inspection and room.
	            if(isAdd)
	            	foto.setCdVistoria(idVistoria(spVistoria));
	        }
	
	        public void onNothingSelected(AdapterView<?> arg0) 
	        {	
	        }
        });
		// Keeps spComodo in step with the selection, and in add mode also writes the room into the
		// photo.
		cbComodo.setOnItemSelectedListener(new OnItemSelectedListener()
        {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
	            spComodo = parent.getItemAtPosition(position).toString();
	            if(isAdd)
	            	foto.setComodo(spComodo);
	        }
	
	        public void onNothingSelected(AdapterView<?> arg0) 
	        {	
	        }
        });
		
		// Both fields start from the photo's stored values; in view mode they show what was saved.
		tpComodo = (EditText)findViewById(R.id.tpComodo);
		tpComodo.setText(foto.getTpComodo());
		comentarios = (EditText) findViewById(R.id.comentarios);
		comentarios.setText(foto.getComentarios());
		
		// Turns parent scrolling off on press and back on on release, so the multi-line comments
		// field can take the drag. Returning false leaves the event for the field itself to
		// handle.
		comentarios.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			          //Configura a flag para não deixar o pai lidar com scrolling 
			          scroll.setScrollingEnabled(false); 
			       }
				
			    if (event.getAction() == MotionEvent.ACTION_UP) 
			    {
			            //Se o usuário tocar fora novamente, libera o scrolling
			            scroll.setScrollingEnabled(true); 
			    }
			    return false;	
			}
		});
		
		// Both help buttons only show an explanatory dialog; the OK handler is empty, so the
		// button just closes it.
		btnEspeComodo.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				AlertDialog.Builder alerta = new AlertDialog.Builder(VistoriaFotoDetalhe.this);
				alerta.setTitle("Atenção");
				alerta.setMessage("Escreva aqui como está o estado ativo do cômodo.");
				alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog alert = alerta.create();
				alert.show();
			}
		});
		
		btnInfoComodo.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				AlertDialog.Builder alerta = new AlertDialog.Builder(VistoriaFotoDetalhe.this);
				alerta.setTitle("Atenção");
				alerta.setMessage("Exemplos de especificação: suíte 1 lado direito, quarto 2 lado esquerdo, banheiro social, banheiro suíte, sala 1 lado direito.");
				alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog alert = alerta.create();
				alert.show();
			}
		});
		
		
						
		btnEnviar.setOnClickListener(new OnClickListener() 
		{
     		
			public void onClick(View v) {
				
				// Sends only when the comments are not blank after trimming; otherwise a toast
				// asks for them and nothing is uploaded.
				if(!comentarios.getText().toString().trim().equalsIgnoreCase(""))
				{
					foto.setComodo(spComodo);
					// idVistoria does not use the label it is given; it returns the id of the
					// first open inspection of the property.
					foto.setCdVistoria(idVistoria(spVistoria));
					foto.setTpComodo(tpComodo.getText().toString());
					foto.setComentarios(comentarios.getText().toString());
					
					// The progress dialog is shown before the task starts; the task's
					// onPostExecute dismisses it.
					startLoading();
	            	new AsyncAddFotoTask().execute(foto);
	            	
				}
				else{
        			Functions.showLongToast(VistoriaFotoDetalhe.this, "Preencha o campo comentários para que a foto seja enviada corretamente.");
				}
			}
		});
		
		btnRemover.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) {
				
				// Uploads nothing; the task asks the model context to delete this photo.
				startLoading();
            	new AsyncRemoveFotoTask().execute(foto);
			}
		});
		
		

		btnCancelar.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				finish();	
			}
		});
		
		// Editing is allowed only in add mode. The comments field loses focusability but not its
		// enabled state, so the scroll toggling above still reacts to touches.
		cbVistoria.setEnabled(isAdd);
		cbComodo.setEnabled(isAdd);
		tpComodo.setEnabled(isAdd);
		comentarios.setFocusable(isAdd);
	}
		
	
	/**
	 * Fills both spinners. In add mode the inspection list holds only the date of the first open
	 * inspection, while view mode holds the photo's own inspection date. Dates are converted from
	 * oldFormat to newFormat; a string that fails to parse is added as it is.
	 */
	private void carregarSpinners() {
		//dados
		ArrayList<String> vistoriasArray = new ArrayList<String>();

		String newFormat = "dd/MM/yyy HH:mm:ss";
		String oldFormat = "yyyy-MM-dd HH:mm:ss.S";
		
		SimpleDateFormat sdf1 = new SimpleDateFormat(oldFormat);
		SimpleDateFormat sdf2 = new SimpleDateFormat(newFormat);
		
    	if(isAdd){
    		for (int i = 0; i < imovel.getVistorias().size(); i++) {
        		if(imovel.getVistorias().get(i).isVistoriaAberta())
        		{
        			try {
						String date = sdf2.format(sdf1.parse(imovel.getVistorias().get(i).getDtVistoria()));
						vistoriasArray.add(date);
						// The break keeps the list to a single entry even when several inspections
						// are open.
						break;
					} catch (ParseException e) {
						vistoriasArray.add(imovel.getVistorias().get(i).getDtVistoria());
						break;
					}
        			
        		}
        	}
    	}else{
			try {
				String date = sdf2.format(sdf1.parse(vistoria.getDtVistoria()));
				vistoriasArray.add(date);
			} catch (ParseException e) {
				vistoriasArray.add(vistoria.getDtVistoria());
			}

    	}
        cbVistoria.setAdapter(new SpinnerArrayAdapter(this, vistoriasArray.toArray(new String[vistoriasArray.size()])));
        // Needs at least one entry. In add mode that means the property must have an open
        // inspection.
        spVistoria = vistoriasArray.get(0); 

        //dados

        if(comodos != null){
        	
        	String[] comodosArray = new String[comodos.size()];
        	for(int i = 0; i < comodos.size(); i++)
        	{
        		comodosArray[i] = comodos.get(i).getNome();
        	}
        			
        	cbComodo.setAdapter(new SpinnerArrayAdapter(this, comodosArray));
        	// View mode keeps the room stored on the photo; add mode defaults to the first room
        	// name, which needs a non-empty room list.
        	if(!isAdd){
        		spComodo = foto.getComodo();
        	}else{
        		spComodo = comodosArray[0];
        		
        	}
        }
		
	}
	
	/**
	 * Shown after a successful upload. Cancelling or choosing to add later reopens the property's
	 * inspection list and closes this screen. The camera and gallery options return through
	 * onActivityResult with request codes 0 and 1.
	 */
	private void alertFotos() {
	      final CharSequence[] items = {"Câmera", "Álbum de Fotos", "Adicionar Depois", "Finalizar Vistoria"};
	     
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle("Foto adicionada com sucesso.Escolha uma das opções.");
	      builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					VistoriaImovelVistorias.abrir(VistoriaFotoDetalhe.this, imovelId);
					finish();
				}
			});
	      builder.setItems(items, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int item) 
	          {
	        	  if(item == 0) // Camera
	        	  {
	                  // Creates the SJ directory under external storage if it is absent; the
	                  // camera output file is named inside it.
	                  File root = new File(Environment.getExternalStorageDirectory() + File.separator + "SJ" + File.separator);
	  	    		  
	  	        	  root.mkdirs();
	            	 
	             	 sdImageMainDirectory = new File(root, "sj");               
	             	 
	             	 Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	             	 takePicture.putExtra(MediaStore.EXTRA_OUTPUT, sdImageMainDirectory);
	                 // The size limit is passed as the string of 256 * 1024 = 262144 bytes.
	                 takePicture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(256 * 1024));
	                 startActivityForResult(takePicture, 0);
	        	  }else if(item == 1){ // Galeria
				      Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				                       android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        		  startActivityForResult(pickPhoto , 1);
				  } else if(item == 2){
					  VistoriaImovelVistorias.abrir(VistoriaFotoDetalhe.this, imovelId);
					  finish();
				  }
				  else{
					  
					  	// Finds the inspection whose code equals the open inspection id kept in
					  	// the shared context. With photos it moves to the confirmation screen,
					  	// otherwise it asks for at least one photo and reopens the list.
					  	Vistoria vistoria = null;
					  	for(Vistoria vist : imovel.getVistorias())
						{
							if(vist.getCdVistoria() == SJVistoriaModelContext.getInstance().getVistoriaAberta())
							{
								vistoria = vist;
								break;
							}	
						}
					  
					  if(vistoria.getFotos().size() != 0)
					  {
						  Functions.redirect(VistoriaFotoDetalhe.this, ConfirmaVistoria.class, true);
						  finish();
						  
					  }else{
						  Functions.showLongToast(VistoriaFotoDetalhe.this, "Insira pelo menos uma foto.");
						  VistoriaImovelVistorias.abrir(VistoriaFotoDetalhe.this, imovelId);
						  finish();
					  }
				}
				  
	          }
	      });
	      
	      AlertDialog alert = builder.create();
	      alert.show();
	}

	 /**
	  * Acts only on RESULT_OK. A camera result (code 0) uses the bitmap in the "data" extra, saved
	  * as JPEG at quality 60. A gallery result (code 1) is decoded at one eighth of its width and
	  * height, then scaled and saved at quality 80.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
		 super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
		 
		 if(resultCode == Activity.RESULT_OK)
		 {
		     byte[] result = null;
		     
		     Options options = new BitmapFactory.Options();
		     // A sample size of 8 turns a 3264x2448 image into about 408x306 pixels while
		     // decoding.
		     options.inSampleSize = 8;
		     
		     try{
			      if (requestCode == 0) {
			    	  Bitmap resultBmp = (Bitmap) imageReturnedIntent.getExtras().get("data");
			    	  
			    	  result = convertBitmapToBytes(resultBmp, 60);
			      }
			      
			      if (requestCode == 1)
			      {
			    	  Uri imageUri = imageReturnedIntent.getData();
			    	  InputStream entrada = this.getContentResolver().openInputStream(imageUri);
			    	  Bitmap bitmap = BitmapFactory.decodeStream(entrada, null, options);
			    	  entrada.close();

			    	  result = convertBitmapToBytes(scaleDownBitmap(bitmap, 200), 80);
			      }
		     }catch(Exception ex){
		    	 // A failed read is printed and told; the screen stays as it was.
		    	 ex.printStackTrace();
		    	 Functions.showLongToast(this, "Falha ao ler a foto.");
		    	 return;
		     }
		      
		      // Clearing fotoId makes replace rebuild the screen in add mode around the new bytes.
		      imovelId = imovel.getId();
		      imagem = result;
		      fotoId = null;
		      
		      replace();
		 }
	 }
	 
	 /**
	  * Compresses to JPEG at the given quality, 0 to 100, and returns the encoded bytes.
	  */
	 private byte[] convertBitmapToBytes(Bitmap bitmap, int quality)
	 {
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		 return stream.toByteArray();
	 }
	 
	 /**
	  * The target height is newHeight in density-independent pixels, and the width keeps the
	  * aspect ratio. With density 2.0 and newHeight 200, h is 400; for a 408x306 photo, w is 400 *
	  * 408 / 306 = 533.3, truncated to 533.
	  */
	 private Bitmap scaleDownBitmap(Bitmap photo, int newHeight) {
				 
		 final float densityMultiplier = this.getApplicationContext().getResources().getDisplayMetrics().density;        
		 
		 int h= (int) (newHeight*densityMultiplier);
		 int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));
		 
		 photo = Bitmap.createScaledBitmap(photo, w, h, true);
		 
		 return photo;
	 }
	 
	 /**
	  * Returns the code of the first open inspection of imovel, or 0 when none is open.
	  */
	 private long idVistoria(String dataVistoria) {
	    long idVistoria = 0;
	    Vistoria v;
	    for(int i = 0; i < imovel.getVistorias().size();i++)
	    {
	    	v = imovel.getVistorias().get(i);
	    	if(v.isVistoriaAberta())
	    	{
	    		idVistoria = v.getCdVistoria();
	    		break;
	    	}
	    }
	    return idVistoria;
	}
	 
	/**
	 * Dismissing first keeps only one dialog showing. The new one is indeterminate and cannot be
	 * cancelled, so it stays until finishLoading runs.
	 */
	private void startLoading() {
		finishLoading();
		activeProgressDialog = ProgressDialog.show(VistoriaFotoDetalhe.this, null, "Aguarde...", false, false);
	}

	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing()) {
			activeProgressDialog.dismiss();
		}
	}
	
	/**
	 * A dialog still showing goes with the screen, so its window does not outlive it.
	 */
	@Override
	protected void onDestroy() {
		finishLoading();
		super.onDestroy();
	}
	
	/**
	 * Repeats onCreate's mode setup for a new image without recreating the activity. It leaves the
	 * help buttons' visibility and all listeners as they were, and empties the type and comments
	 * fields. Called from onActivityResult, fotoId is null, so it always takes the add path there.
	 */
	private void replace() {
        isAdd = false;
        
        if(fotoId == null)
        	isAdd = true;
        
        if(isAdd)
        {
        	foto = new FotoVistoria();
        	foto.setCdImovel(imovel.getId());
        	foto.setFoto(imagem);
        }

        Bitmap bmp = BitmapFactory.decodeByteArray(foto.getFoto(), 0, foto.getFoto().length);
        imgVistoria.setImageBitmap(bmp);

        if(isAdd)
        {
        	btnRemover.setVisibility(View.INVISIBLE);
        	btnEnviar.setVisibility(View.VISIBLE);
        }
        else{
        	btnEnviar.setVisibility(View.INVISIBLE);
        	if(vistoria.isVistoriaAberta())
        		btnRemover.setVisibility(View.VISIBLE);
        	else
        		btnRemover.setVisibility(View.INVISIBLE);
        }
        
        // Rebuilds the spinner adapters and resets spVistoria and spComodo for the new photo.
        carregarSpinners();
        tpComodo.setText("");
        comentarios.setText("");
        
        cbVistoria.setEnabled(isAdd);
		cbComodo.setEnabled(isAdd);
		tpComodo.setEnabled(isAdd);
		comentarios.setFocusable(isAdd);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navegacao, menu);
        return true;
    }
    
	/**
	 * The image context is cleared before the switch, so it happens for every item, including ones
	 * passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item )
	{
		SJImovelContext.instance().clear();		
		switch(item.getItemId()) 
		{
		case R.id.inicio:
			Functions.redirect(this, Home.class);
			break;
		case R.id.institucional:
			Functions.redirect(this, Sobre.class);
			break;
		case R.id.favImoveis:
			// Only this item finishes this screen before redirecting.
			finish();
			Functions.redirect(this, ListaMeusImoveis.class);
			break;
		case R.id.favPesquisas:
			Functions.redirect(this, ListaMinhasPesquisas.class);
			break;
		case R.id.realidadeAumentada:
			Functions.redirect(this, Redor.class);
			break;
		case R.id.contato:
			// Opens a plain-text mail composer with a fixed recipient and subject.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
			       new String[]{"contato@imobiliaria.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Título qualquer");

			startActivity(emailIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Uploads on a background thread. Without network it returns false without calling the model
	 * context. onPostExecute runs on the UI thread, dismisses the dialog and, on success, offers
	 * the next-photo menu.
	 */
	private class AsyncAddFotoTask extends AsyncTask<FotoVistoria, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(FotoVistoria... params) 
		{
			boolean retorno = false;
			
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) 
				retorno = SJVistoriaModelContext.getInstance().addFotoVistoria(params[0]);
			
			return retorno;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			finishLoading();
			
			if(result)
			{
				Functions.showLongToast(VistoriaFotoDetalhe.this, "Foto enviada com sucesso.");
				alertFotos();
			}
			else
				Functions.showLongToast(VistoriaFotoDetalhe.this, "Falha ao enviar a foto.");
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes on a background thread under the same network check. On success the screen closes;
	 * on failure it stays open with a toast.
	 */
	private class AsyncRemoveFotoTask extends AsyncTask<FotoVistoria, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(FotoVistoria... params) 
		{
			boolean retorno = false;
			
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) 
				retorno = SJVistoriaModelContext.getInstance().delFotoVistoria(params[0]);
			
			return retorno;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			finishLoading();
			
			if(result)
			{
				Functions.showLongToast(VistoriaFotoDetalhe.this, "Foto removida com sucesso.");
				finish();
			}
			else
				Functions.showLongToast(VistoriaFotoDetalhe.this, "Falha ao tentar remover a foto.");
			
			super.onPostExecute(result);
		}
	}
}

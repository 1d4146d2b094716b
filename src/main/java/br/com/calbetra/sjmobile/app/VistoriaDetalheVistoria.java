/*
 * Lets a user create or edit a property inspection (vistoria), send it to the model, and then
 * attach photos to it. onCreate reads "tipo" and an id from the launching intent. In add mode it
 * builds a new Vistoria with defaults; otherwise it finds the cached one by id. It fills the form
 * and wires the focus listeners and buttons. On submit the form is copied into that Vistoria, and
 * AsyncAddVistoriaTask adds or updates it off the main thread. On success alertFotos offers
 * camera, gallery, later or finish, and onActivityResult encodes the chosen image as JPEG and
 * forwards it to VistoriaFotoDetalhe. The fields tipo, vistoria, currentImovelId and tipoLocacao
 * are shared across these callbacks, so onCreate must resolve vistoria before anything reads it.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class VistoriaDetalheVistoria extends Activity
{
	/**
	 * Font loaded once in onCreate and applied in bold to the seven label TextViews.
	 */
	Typeface tf = null;

	TextView   txtDtVistoria;
	TextView   txtNmVistador;
	TextView   txtTpVistoria;
	TextView   txtLtCagece;
	TextView   txtLtCoelce;
	TextView   txtChImovel;
	TextView   txtRealizadoPor;
	EditText   dtVistoria;
	EditText   nomeVisitador;
	EditText   realizadoPor;
	EditText   leituraCagece;
	EditText   leituraCoelce;
	EditText   chaveImovel;

	Button     enviar;
	Button     cancelar;

	/**
	 * Inspection type code, "E" or "L", kept in step with the radio group and copied into the
	 * Vistoria on submit.
	 */
	String     tipoLocacao;
	/**
	 * Target file built when the camera option is chosen and passed to the capture intent as its
	 * output.
	 */
	private File sdImageMainDirectory;
	private ProgressDialog activeProgressDialog;
	/**
	 * Property whose inspection list the screen returns to on cancel, "later" or dialog dismissal;
	 * in edit mode it is the property that owns the found inspection.
	 */
	long  currentImovelId;
	/**
	 * Mode read from the intent extras: "adicionar" creates; any other value takes the edit path,
	 * and onStart compares it against "editar".
	 */
	String tipo;
	private ImovelVistoria imovel;
	private Vistoria vistoria;
	/**
	 * Set only in edit mode; in add mode it keeps its default 0, which the submit handler writes
	 * into setCdVistoria.
	 */
	long currentVistoriaId;
	String dadosCagece;
	String dadosCoelce;
	String dadosChave;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistoria_add_vistoria);

		ScrollView scroll = (ScrollView) findViewById(R.id.root);
		scroll.setScrollbarFadingEnabled(true);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			tipo = extras.getString("tipo");
			if (tipo.equals("adicionar"))
			{
				currentImovelId = extras.getLong("imovelId");
				// Linear scan of the cached properties; if no id matches, imovel remains null.
				for (ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis())
				{
					if (iv.getId() == currentImovelId)
					{
						imovel = iv;
						break;
					}
				}
			}
			else
			{
				currentVistoriaId = extras.getLong("vistoriaId");
				// The inner break leaves only the inner loop, so this flag stops the outer loop
				// once the inspection is found.
				boolean finish = false;
				for (ImovelVistoria iv : SJVistoriaModelContext.getInstance().getImoveis())
				{
					for (Vistoria vist : iv.getVistorias())
					{
						if (vist.getCdVistoria() == currentVistoriaId)
						{
							this.vistoria = vist;
							// Remember the owning property so navigation back lands on the right
							// inspection list.
							currentImovelId = iv.getId();
							finish = true;
							break;
						}
					}
					if (finish)
						break;
				}
			}
		}
		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		txtDtVistoria = (TextView) findViewById(R.id.txtDtVistoria);
		txtDtVistoria.setTypeface(tf, Typeface.BOLD);
		txtNmVistador = (TextView) findViewById(R.id.txtNmVisitador);
		txtNmVistador.setTypeface(tf, Typeface.BOLD);
		txtTpVistoria = (TextView) findViewById(R.id.txtTpVistoria);
		txtTpVistoria.setTypeface(tf, Typeface.BOLD);
		txtLtCagece = (TextView) findViewById(R.id.txtLtCagece);
		txtLtCagece.setTypeface(tf, Typeface.BOLD);
		txtLtCoelce = (TextView) findViewById(R.id.txtLtCoelce);
		txtLtCoelce.setTypeface(tf, Typeface.BOLD);
		txtChImovel = (TextView) findViewById(R.id.txtChImovel);
		txtChImovel.setTypeface(tf, Typeface.BOLD);
		txtRealizadoPor = (TextView) findViewById(R.id.txtRealizadoPor);
		txtRealizadoPor.setTypeface(tf, Typeface.BOLD);

		if (tipo.equals("adicionar"))
		{
			// Defaults for a new inspection: today's date as dd/MM/yyyy, the logged-in user as
			// both inspector and performer, type "E", zero readings and keys, and the open flag
			// set.
			vistoria = new Vistoria();
			SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date();
			vistoria.setDtVistoria(formatDate.format(date));
			vistoria.setVistoriador(SJVistoriaModelContext.getInstance().getUserAuth().getNomeUsuario());
			vistoria.setTpVistoria("E");
			vistoria.setCagece(0);
			vistoria.setCoelce(0);
			vistoria.setQtdChaves(0);
			vistoria.setRealizadoPor(SJVistoriaModelContext.getInstance().getUserAuth().getNomeUsuario());
			vistoria.setVistoriaAberta(true);
		}

		// The same view is looked up again further down to attach its focus listener.
		realizadoPor = (EditText) findViewById(R.id.nomeRealizador);
		realizadoPor.setText(vistoria.getRealizadoPor());

		if(tipo.equals("adicionar"))
		{
			dtVistoria = (EditText) findViewById(R.id.dataVistoria);
			dtVistoria.setText(vistoria.getDtVistoria());
		}
		else
			{
				// Edit mode reformats the stored timestamp from the model pattern into the display
				// pattern. dtVistoria is assigned only when parsing succeeds, and the edit path
				// never reads it on submit.
				String newFormat = "dd/MM/yyy HH:mm:ss";
				String oldFormat = "yyyy-MM-dd HH:mm:ss.S";
				SimpleDateFormat sdf1 = new SimpleDateFormat(oldFormat);
				SimpleDateFormat sdf2 = new SimpleDateFormat(newFormat);
				String date;
				try
				{
					date = sdf2.format(sdf1.parse(vistoria.getDtVistoria()));
					dtVistoria = (EditText) findViewById(R.id.dataVistoria);
					dtVistoria.setText(date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

		nomeVisitador = (EditText) findViewById(R.id.nomeVisitador);
		nomeVisitador.setText(vistoria.getVistoriador());

		// Both branches check the matching button, attach the same listener and then read the
		// checked id back. Any type other than "E" shows as the "L" button.
		if (vistoria.getTpVistoria().equals("E"))
		{
			RadioButton locacao = (RadioButton) findViewById(R.id.tpEntrega);
			locacao.setChecked(true);
			RadioGroup grupoTipo = (RadioGroup) findViewById(R.id.grupoTipo);
			grupoTipo.setOnCheckedChangeListener
					(
							new RadioGroup.OnCheckedChangeListener()
							{
									@Override
									public void onCheckedChanged(RadioGroup group, int checkedId)
									{
										// Other ids, such as -1 when the group is cleared, leave
										// tipoLocacao unchanged.
										switch (checkedId)
										{
											case R.id.tpEntrega:
												tipoLocacao = "E";
												break;
											case R.id.tpLocacao:
												tipoLocacao = "L";
												break;
											default:
												break;
										}
									}
							}
					);
			// setChecked ran before the listener was attached, so the listener never saw the
			// initial check; the value is read back here instead.
			int escolhido = grupoTipo.getCheckedRadioButtonId();

			if (escolhido == R.id.tpLocacao)
				tipoLocacao = "L";
			else
				tipoLocacao = "E";
		}
		else
		{
			RadioButton locacao = (RadioButton) findViewById(R.id.tpLocacao);
			locacao.setChecked(true);

			RadioGroup grupoTipo = (RadioGroup) findViewById(R.id.grupoTipo);
			grupoTipo.setOnCheckedChangeListener
					(
							new RadioGroup.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId)
								{
									switch (checkedId)
									{
										case R.id.tpEntrega:
											VistoriaDetalheVistoria.this.tipoLocacao = "E";
											break;
										case R.id.tpLocacao:
											VistoriaDetalheVistoria.this.tipoLocacao = "L";
											break;
										default:
											break;
									}
								}
							}
					);
			int escolhido = grupoTipo.getCheckedRadioButtonId();

			if (escolhido == R.id.tpLocacao)
			{
				tipoLocacao = "L";
			}
			else
				tipoLocacao = "E";
		}

		// Numeric fields: clear the default "0" on focus and restore it when left empty
		leituraCagece = (EditText) findViewById(R.id.leituraCagece);
		// Concatenation gives decimal text, so a default of 0 shows as "0", the placeholder the
		// focus listener clears.
		String stCagece = "" + vistoria.getCagece();
		leituraCagece.setText(stCagece);
		leituraCagece.setOnFocusChangeListener
				(
						new View.OnFocusChangeListener()
						{
							@Override
							public void onFocusChange(View v, boolean hasFocus)
							{
								if (hasFocus)
								{
									// A real reading of zero also matches and is cleared on focus;
									// it comes back as "0" if the field is left empty.
									if (leituraCagece.getText().toString().equalsIgnoreCase((String.valueOf(0))))
									{
										leituraCagece.setText("");
									}
								}
								else
								{
									if (StringUtils.isEmpty(leituraCagece.getText().toString()))
									{
										leituraCagece.setText("0");
									}
								}

							}
						}
				);

		// The performer field gets the same placeholder treatment, with the logged-in user's name
		// in place of "0".
		realizadoPor = (EditText) findViewById(R.id.nomeRealizador);
		realizadoPor.setOnFocusChangeListener(
				new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							// The match ignores case, so a typed name differing only in case is
							// cleared on focus as well.
							if (realizadoPor.getText().toString().equalsIgnoreCase(
									SJVistoriaModelContext.getInstance().getUserAuth().getNomeUsuario()))
							{
								realizadoPor.setText("");
							}
						}
						else
						{
							if (StringUtils.isEmpty(realizadoPor.getText().toString()))
							{
								realizadoPor.setText(
										SJVistoriaModelContext.getInstance().getUserAuth().getNomeUsuario());
							}
						}
					}
				}
		);


		// Same clear-on-focus and restore-on-blur rule as the first reading, with "0" as
		// placeholder.
		leituraCoelce = (EditText) findViewById(R.id.leituraCoelce);
		String stCoelce = "" + vistoria.getCoelce();
		leituraCoelce.setText(stCoelce);

		leituraCoelce.setOnFocusChangeListener(
				new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							if (leituraCoelce.getText().toString().equalsIgnoreCase((String.valueOf(0))))
							{
								leituraCoelce.setText("");
							}
						}
						else
						{
							if (StringUtils.isEmpty(leituraCoelce.getText().toString()))
							{
								leituraCoelce.setText("0");
							}
						}
					}
				});

		// Key count uses the same "0" placeholder rule.
		chaveImovel = (EditText) findViewById(R.id.chaveImovel);
		String stChave = "" + vistoria.getQtdChaves();
		chaveImovel.setText(stChave);

		chaveImovel.setOnFocusChangeListener(
				new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							if (chaveImovel.getText().toString().equalsIgnoreCase(String.valueOf(0)))
							{
								chaveImovel.setText("");
							}
						}
						else
						{
							if (StringUtils.isEmpty(chaveImovel.getText().toString()))
							{
								chaveImovel.setText("0");
							}
						}
					}
				});

		enviar = (Button) findViewById(R.id.enviarDados);
		enviar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (
						leituraCagece.getText().toString() != ""
						&&
						leituraCoelce.getText().toString() != ""
						&&
						chaveImovel.getText().toString() != ""
					)
				{
					dadosCagece = leituraCagece.getText().toString();
					dadosCoelce = leituraCoelce.getText().toString();
					dadosChave = chaveImovel.getText().toString();
					
					// Empty text maps to 0 before parsing: "" gives 0 and "1234" gives 1234.
					int cagece = Integer.parseInt(dadosCagece.equalsIgnoreCase("") ? "0" : dadosCagece);
					int coelce = Integer.parseInt(dadosCoelce.equalsIgnoreCase("") ? "0" : dadosCoelce);
					int chave = Integer.parseInt(dadosChave.equalsIgnoreCase("") ? "0" : dadosChave);

					// A new inspection is linked to the selected property and starts with an empty
					// photo list; an edited one keeps its property id.
					if (tipo.equals("adicionar"))
					{
						vistoria.setCdImovel(imovel.getId());
						vistoria.setFotos(new ArrayList<>());
					}
					else
						vistoria.setCdImovel(vistoria.getCdImovel());
					vistoria.setCdVistoria(currentVistoriaId);
					// An edited inspection keeps its stored timestamp, which the next edit parses.
					if (tipo.equals("adicionar"))
						vistoria.setDtVistoria(dtVistoria.getText().toString());
					// In edit mode vistoria is the instance held in the model's property list, so
					// these setters change the cached copy before the server call returns.
					vistoria.setVistoriador(nomeVisitador.getText().toString());
					vistoria.setTpVistoria(tipoLocacao);
					vistoria.setCagece(cagece);
					vistoria.setCoelce(coelce);
					vistoria.setQtdChaves(chave);
					vistoria.setRealizadoPor(realizadoPor.getText().toString());
					// Progress dialog shown before the task starts; onPostExecute dismisses it.
					startLoading();
					// The task reads tipo to choose between addVistoria and updateVistoria.
					new AsyncAddVistoriaTask().execute(vistoria);
				}
				else
					Functions.showLongToast(VistoriaDetalheVistoria.this,
							"Preencha os campos corretamente para que o cadastro seja efetuado.");
      }
		});

		// Cancel drops the form and goes back to the property's inspection list.
		cancelar = (Button) findViewById(R.id.cancelarDados);
		cancelar.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						VistoriaImovelVistorias.abrir(VistoriaDetalheVistoria.this, currentImovelId);
						finish();
					}
				});
	}

	/**
	 * Options are handled by index 0 to 3 in the order of items; dismissing the dialog with back
	 * returns to the inspection list.
	 */
	private void alertFotos()
	{
		CharSequence[] items = new CharSequence[] {"C\u00E2mera", "\u00C1lbum de Fotos", "Adicionar Depois",
				"Finalizar Vistoria"};

		AlertDialog.Builder builder = new AlertDialog.Builder(VistoriaDetalheVistoria.this);
		builder.setTitle("Insira as fotos da sua vistoria.");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				VistoriaImovelVistorias.abrir(VistoriaDetalheVistoria.this, currentImovelId);
				finish();
			}
		});

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					// Camera option: creates the SJ folder on external storage and targets a file
					// named "sj" inside it; the size limit is 256 * 1024 = 262144, sent as text.
					// The result comes back with request code 0.
					File root = new File
									(
											Environment.getExternalStorageDirectory()
													+ File.separator + "SJ"
													+ File.separator
									);
					root.mkdirs();
					sdImageMainDirectory = new File(root, "sj");
					Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePicture.putExtra(MediaStore.EXTRA_OUTPUT, sdImageMainDirectory);
					takePicture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(256 * 1024));
					startActivityForResult(takePicture, 0);
				}
				else
					if (item == 1)
					{
						// Gallery option returns with request code 1 and a content Uri.
						Intent pickPhoto = new Intent
												(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
												);
						startActivityForResult(pickPhoto, 1);
					}
				else
					if (item == 2)
					{
						VistoriaImovelVistorias.abrir(VistoriaDetalheVistoria.this, currentImovelId);
						finish();
					}
				else
					if (vistoria.getFotos().size() != 0)
					{
						Functions.redirect(VistoriaDetalheVistoria.this, ConfirmaVistoria.class, true);
						finish();
					}
				else
					{
						Functions.showLongToast(VistoriaDetalheVistoria.this,
								"Insira pelo menos uma foto.");
						VistoriaImovelVistorias.abrir(VistoriaDetalheVistoria.this, currentImovelId);
						finish();
					}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Acts only on RESULT_OK. It forwards the encoded image, the property id and the open
	 * inspection to VistoriaFotoDetalhe. If reading the image throws, the exception is printed and
	 * told, and VistoriaFotoDetalhe does not open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Request code 0 means camera and 1 means gallery; for any other code result stays null
		// and is sent that way.
		if (resultCode == RESULT_OK)
		{
			Intent intent = new Intent(VistoriaDetalheVistoria.this, VistoriaFotoDetalhe.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SJVistoriaModelContext.getInstance().getVistoriaAberta();
			intent.putExtra("imovelId", vistoria.getCdImovel());
			intent.putExtra("vistoriaId", SJVistoriaModelContext.getInstance()
					.getVistoriaAberta());

			byte[] result = null;
			Bitmap mBitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one eighth of each side, e.g. 4000x3000 becomes 500x375, to cut memory
			// use; this applies to the gallery path only.
			options.inSampleSize = 8;
			try
			{
				Bitmap thumb = null;
				if (requestCode == 0)
				{
					Bundle extras = imageReturnedIntent.getExtras();
					// The camera path uses the thumbnail bitmap in the "data" extra and compresses
					// it at quality 60.
					thumb = (Bitmap) extras.get("data");
					result = convertBitmapToBytes(thumb, 60);
				}
				if (requestCode == 1)
				{
					Uri imageUri = imageReturnedIntent.getData();
					InputStream entrada = getContentResolver().openInputStream(imageUri);
					mBitmap = BitmapFactory.decodeStream(entrada, null, options);
					entrada.close();
					// The gallery image is scaled to 200 dp high, then compressed at quality 80.
					mBitmap = this.scaleDownBitmap(mBitmap, 200);
					result = convertBitmapToBytes(mBitmap, 80);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Functions.showLongToast(this, "Falha ao ler a foto.");
				return;
			}
			intent.putExtra("imagem", result);
			startActivity(intent);
		}
	}

	/**
	 * JPEG at the given quality: the 60 and 80 passed by callers shrink the output.
	 */
	private byte[] convertBitmapToBytes(Bitmap bitmap, int quality)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return stream.toByteArray();
	}

	/**
	 * Height is newHeight times display density and width keeps the aspect ratio: density 2.0
	 * gives h = 400, and a 500x375 photo gives w = 400*500/375 = 533 after truncation.
	 */
	private Bitmap scaleDownBitmap(Bitmap photo, int newHeight)
	{
		final float densityMultiplier = this.getApplicationContext().getResources().getDisplayMetrics().density;
		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));
		photo = Bitmap.createScaledBitmap(photo, w, h, true);
		return photo;
	}

	/**
	 * Runs on every start, including the return from the camera or photo screens, so the photo
	 * dialog can reappear each time.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// With an open inspection, offer to attach photos unless only editing
		if (SJVistoriaModelContext.getInstance().getVistoriaAberta() != null)
		{
			if (!this.tipo.equals("editar"))
				alertFotos();
		}
	}

	private void startLoading()
	{
		// Dismisses any earlier dialog first, so at most one is showing; the new one cannot be
		// cancelled by the user.
		finishLoading();
		activeProgressDialog = ProgressDialog.show(VistoriaDetalheVistoria.this, null, "Aguarde...", false, false);
	}

	private void finishLoading()
	{
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
		{
			activeProgressDialog.dismiss();
		}
	}

	/**
	 * A dialog still showing goes with the screen, so its window does not outlive it.
	 */
	@Override
	protected void onDestroy()
	{
		finishLoading();
		super.onDestroy();
	}

	/**
	 * Returns false without calling the model when no network is available, so the user sees the
	 * failure toast.
	 */
	private class AsyncAddVistoriaTask extends AsyncTask<Vistoria,Void,Boolean>
	{
		@Override
		protected Boolean doInBackground(Vistoria... params)
		{
			if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
			{
				if (tipo.equals("adicionar"))
					return SJVistoriaModelContext.getInstance().addVistoria(params[0]);
				else
					return SJVistoriaModelContext.getInstance().updateVistoria(params[0]);
			}
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			finishLoading();
			// On success the photo options open; on failure the form stays filled, so the user can
			// submit again.
			if (result)
			{
				alertFotos();
			}
			else
			{
				Functions.showLongToast(VistoriaDetalheVistoria.this, "Não foi possível inserir a vistoria.");
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Cleared before the switch, so it happens for every item, including those passed to
		// super.
		SJImovelContext.instance().clear();
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.inicio:
				Functions.redirect(this, Home.class);
				break;

			case R.id.institucional:
				Functions.redirect(this, Sobre.class);
				break;

			case R.id.favImoveis:
				// This screen finishes before moving to the favourites list.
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
				// Opens a plain-text send intent with a fixed recipient and subject.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "atendimento@empresa.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Título qualquer");
				startActivity(emailIntent);
				break;

			default:
				// Unknown items defer to the framework and return its result.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}

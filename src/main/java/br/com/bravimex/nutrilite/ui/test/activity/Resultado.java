/*
 * Shows the outcome of the nutritional test and the follow-up actions. onCreate reads the answers
 * and profile, asks NutritionalTestResultServer for the result, and fills weight and height right
 * away. The result fields are filled when the server's listener fires; onErrorResult reports
 * failures instead. Buttons download the diet PDF and open it, open the recommended products after
 * a ProductServer run, or return to Cadastro. If any setup step throws, an alert is prepared and
 * shown from onResume, which sends the user back to Cadastro.
 */
package br.com.bravimex.nutrilite.ui.test.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.NutritionalTestResult;
import br.com.bravimex.nutrilite.core.modelsdb.Question;
import br.com.bravimex.nutrilite.core.server.NutritionalTestResultServer;
import br.com.bravimex.nutrilite.core.server.ProductServer;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.util.ErrorDisplayer;
import br.com.bravimex.nutrilite.helpers.util.FileDownloader;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class Resultado extends BaseActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything from layout inflation to view setup is inside this try, so any failure,
		// including a bad cast of the extras, ends in the alert below.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_resultado);

			if(((Nutrilite) Nutrilite.getAppContext()).isLogged){
				Diversos.configuraRodape(this, 2, findViewById(R.id.footer_shop));

			}else {
				findViewById(R.id.footer_shop).setVisibility(View.GONE);
				RelativeLayout rlUser =  (RelativeLayout)findViewById(R.id.btn_perfil);
				rlUser.setVisibility(View.GONE);
			}

			Intent intent = getIntent();
			// Unchecked cast of the map Questionario put in the intent; a wrong type throws
			// ClassCastException and is caught below.
			questions = (HashMap<Question, Boolean>) intent.getSerializableExtra("questions");
			profile = (Profile) intent.getSerializableExtra("profile");

			// Starts the server request first; updateResultView writes to text views that
			// setupView assigns.
			loadResult();
			setupView();
		} catch (Exception ex) {
			Log.e("RESULTADO", "Exception: " + ex, ex);
			String titulo = "NUTRILITE";
			String botao="OK"; 
			String msg="Perfil Nutricional inválido.\n Preencha o formulário novamente.";

			// Only stored here; onResume shows it once the activity resumes, and again on every
			// later resume.
			builder = new AlertDialog.Builder(this);
			builder.setTitle(titulo);
			builder.setMessage(msg);
			builder.setPositiveButton(botao, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startCadastro();

				}
			});	
			
			}	
	}

	private void startCadastro() {
		Intent novacarga = new Intent(getBaseContext(), Cadastro.class);
		// CLEAR_TOP finishes the activities above Cadastro when it is already in the back stack.
		novacarga.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(novacarga);
	}


	private void loadResult() {
		// Non-cancelable; either the success listener or onErrorResult dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.message_loading),
				true, false);
		nutritionalTestResultServer = new NutritionalTestResultServer(profile, questions);
		nutritionalTestResultServer
				.setOnTestResultFinishedListener(new NutritionalTestResultServer.OnTestResultFinishedListener() {

					@Override
					public void onTestResultFinished(final NutritionalTestResult result) {
						progressDialog.dismiss();
						updateResultView(result);
					}
				});
		// Success is delivered through the listener registered above, failure through
		// onErrorResult.
		nutritionalTestResultServer.start(null, onErrorResult);
	}

	private void updateResultView(final NutritionalTestResult result) {
		this.result = result;
		// runOnUiThread posts the view updates when called from another thread and runs them at
		// once when already on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NResultadoGrande3.setText(result.getImc());
				NResultadoImcLabel.setText(result.getImcLabel());
				NResultadoCal.setText(result.getDietSuggestion());
			}
		});
	}

	private void setupView() {
		TextView NResultadoGrande1 = (TextView) findViewById(R.id.NResultadoGrande1);
		NResultadoGrande1.setText(getString(R.string.profile_weight_format, profile.getWeight()));
		// Uses the device locale with at least two decimals, so a height of 1.7 shows as "1,70" in
		// a Portuguese locale or "1.70" in an English one.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		numberFormat.setMinimumFractionDigits(2);

		TextView NResultadoGrande2 = (TextView) findViewById(R.id.NResultadoGrande2);
		NResultadoGrande2.setText(numberFormat.format(profile.getHeight()));
		NResultadoGrande3 = (TextView) findViewById(R.id.NResultadoGrande3);

		NResultadoImcLabel = (TextView) findViewById(R.id.NResultadoImcLabel);
		NResultadoCal = (TextView) findViewById(R.id.NResultadoCal);

		ImageButton btnRecomecar = (ImageButton) findViewById(R.id.btnRCardapio);
		btnRecomecar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// result stays null until the server answers, so tapping earlier does nothing.
				if (result != null) {
					loadPdf(result.getDietPdf());
				}
			}
		});

		ImageButton btnRProduto = (ImageButton) findViewById(R.id.btnRProdutos);
		btnRProduto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadProductsAndShow();
			}
		});

		ImageButton btnRNovo = (ImageButton) findViewById(R.id.btnRNovo);
		btnRNovo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCadastro();
			}
		});
		addFontes();
	}

	private void loadProductsAndShow() {
		// The same runnable is passed for both completion callbacks, so the recommendations screen
		// opens after the ProductServer run whether it succeeds or fails.
		toastload.show();
		Runnable finishServerRunnable = new Runnable() {

			@Override
			public void run() {
				toastload.cancel();
				startProdutosRecomendadosActivity();
			}
		};
		ProductServer server = new ProductServer();
		server.start(finishServerRunnable, finishServerRunnable);

	}

	private void startProdutosRecomendadosActivity() {
		Intent suggestedProduct = new Intent(getBaseContext(), ProdutosRecomendados.class);
		// Sent as the parcelable that ProdutosRecomendados reads with EXTRA_RESULT.
		suggestedProduct.putExtra(ProdutosRecomendados.EXTRA_RESULT, result);
		startActivity(suggestedProduct);
	}

	@Override
	protected void onResume() 
	{
		super.onResume(); 
		// builder is non-null only after onCreate failed, so normal resumes show nothing.
		if(builder!=null)
		{
			builder.show();
		}
	}

	private void addFontes() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		((TextView) findViewById(R.id.NResultadoAltura)).setTypeface(tf);
		((TextView) findViewById(R.id.NResultadoImc)).setTypeface(tf);
		((TextView) findViewById(R.id.NResultadoImcLabel)).setTypeface(tf);
		((TextView) findViewById(R.id.NResultadoPeso)).setTypeface(tf);
		((TextView) findViewById(R.id.NResultadoCal)).setTypeface(tf);

		// The three large value fields use the light variant of the font.
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Lig.ttf");
		((TextView) findViewById(R.id.NResultadoGrande1)).setTypeface(tf1);
		((TextView) findViewById(R.id.NResultadoGrande2)).setTypeface(tf1);
		((TextView) findViewById(R.id.NResultadoGrande3)).setTypeface(tf1);
	}

	private void loadPdf(String dietPdf) {
		// Argument order matches doInBackground: index 0 is the URL, index 1 the file name.
		new DownloadFile() {

			@Override
			protected void onPostExecute(File pdfFile) {
				super.onPostExecute(pdfFile);
				renderPdf(pdfFile);
			}
		}.execute(dietPdf, FILENAME);
	}

	private void renderPdf(File pdfFile) {
		// A null file means the local file could not be created, so no viewer is offered.
		if (pdfFile != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
			// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			Intent chooser = Intent.createChooser(intent, "Abrir com");
			startActivity(chooser);
		}
	}

	private class DownloadFile extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... strings) {
			String fileUrl = strings[0];
			String fileName = strings[1];
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			// Always the same folder and FILENAME, so each download writes over the previous menu
			// PDF.
			File folder = new File(extStorageDirectory, FOLDER);
			folder.mkdir();

			File pdfFile = new File(folder, fileName);

			try {
				// createNewFile returns false without throwing when the file already exists, so an
				// earlier download is reused as the target.
				pdfFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			FileDownloader.downloadFile(fileUrl, pdfFile);
			return pdfFile;
		}
	}

	private HashMap<Question, Boolean> questions;
	private Profile profile;
	private TextView NResultadoGrande3;
	private TextView NResultadoImcLabel;
	private TextView NResultadoCal;
	private NutritionalTestResultServer nutritionalTestResultServer;
	private NutritionalTestResult result;
	private ProgressDialog progressDialog;
	/**
	 * Error path: dismisses the progress dialog, then shows the server's message or a generic
	 * connection error when the server gave none.
	 */
	private Runnable onErrorResult = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			ErrorDisplayer errorDisplayer = new ErrorDisplayer();
			String error = nutritionalTestResultServer.getError();
			if (error == null) {
				errorDisplayer.displayError(Resultado.this,
						getString(R.string.error_connection));
			} else {
				errorDisplayer.displayError(Resultado.this, error);
			}
		}
	};
	
	AlertDialog.Builder builder = null;
	
	private static final String FOLDER = "NutriliteCardapio";
	private static final String FILENAME = "cardapio.pdf";
}

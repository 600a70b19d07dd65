/*
 * Shows the FAQ as an expandable list. It starts a FaqServer request with the loading toast
 * showing. On success it reads the object stored internally under "faqList", wraps it in a
 * FaqAdapter and attaches that to the list. Both callbacks dismiss the toast. The shared footer is
 * then set up.
 */
package br.com.bravimex.nutrilite.ui.faq;

import android.os.Bundle;
import android.widget.ExpandableListView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.Faq;
import br.com.bravimex.nutrilite.core.server.FaqServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;

import java.io.IOException;
import java.util.ArrayList;

public class FaqActivity extends BaseActivity
{

	@InjectView(R.id.lista) ExpandableListView vExpandableList;

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.faq_activity);
		FaqServer server = new FaqServer();
		this.toastload.show();
		server.start(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// Unchecked cast: the object stored under this key must be an ArrayList of
					// Faq. On a read or class error, setAdapter is never reached, so the list
					// keeps whatever adapter it had and the stack trace is only printed.
					ArrayList<Faq> faqList = (ArrayList<Faq>) InternalStorage.readObject(FaqActivity.this, "faqList");
					FaqAdapter adapter = new FaqAdapter(faqList, FaqActivity.this);
					vExpandableList.setAdapter(adapter);
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					// finally dismisses the toast even when reading or casting the stored list
					// fails.
					toastload.cancel();
				}
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				toastload.cancel();
				
			}
		});
		
		// Passes 4 and this layout's footer_shop view to the shared footer setup.
		Diversos.configuraRodape(this, 4, findViewById(R.id.footer_shop));
		
	}
	
}

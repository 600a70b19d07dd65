/*
 * Shows questionnaire rows built from Questao items and stores yes/no answers on those items. It
 * finds the row, the list and the header by walking up the view tree from the tapped button. Each
 * answer marks the item, recounts answered items across the whole list and updates an
 * "answered/total" header. Once every item is answered, it starts the Resultado screen with the
 * profile and all items. Rows are inflated anew each time and drawn from the items' answered
 * flags, so a redraw reflects the stored answers.
 */
package br.com.bravimex.nutrilite.helpers.questionario;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.ui.test.activity.Resultado;

import java.util.ArrayList;
import java.util.List;

public class QuestaoAdapter extends ArrayAdapter<Questao> 
{
    private int resource;
    public List<Questao> lista;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the last count from atualizaRespondidos and is refreshed on each answer.
     */
    public int respondidos = 0;
    private Profile profile;
    
    public QuestaoAdapter(Context ctx, int resourceId, List<Questao> objects, Profile profile) 
    {
        super(ctx, resourceId, objects);

        resource = resourceId;
        inflater = LayoutInflater.from( ctx );
        context = ctx;
        lista = objects;
        this.profile = profile;
    }
    
    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
    	LinearLayout view = (LinearLayout)inflater.inflate(resource, null);
    	
    	final Questao questao = getItem(posicao);
    	
    	// Even positions get the list selector background, so rows 0, 2, 4 look different from the
    	// odd ones.
    	if(posicao % 2 == 0) {
    		view.setBackgroundResource(R.drawable.list_selector);
    	}
    	
    	TextView qPergunta = (TextView)view.findViewById(R.id.lstPergunta);
    	qPergunta.setText(questao.getPergunta());
    	
    	TextView qNumero = (TextView)view.findViewById(R.id.lstNumero);
    	qNumero.setText(Integer.toString(questao.getNumero()));
    	
    	ImageButton resposta = (ImageButton)view.findViewById(R.id.lstOK);
    	
    	String uri = "drawable/";
    	
    	final LinearLayout btnP = (LinearLayout)view.findViewById(R.id.linearPerg);

    	// Answered rows show the check or cross icon and hide the yes/no layout. Unanswered ones
    	// show the arrow and keep that layout visible.
    	if(questao.isRespondido())
    	{
    		if(questao.isResposta())
    		{
    			uri += "questionariook";
    		}
    		else
    		{
    			uri += "questionariofalso";
    		}
    		
    		btnP.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		uri += "questionarioseta";
    		btnP.setVisibility(View.VISIBLE);
    	}
    	
    	// getIdentifier resolves "drawable/name" within the app's package; a name it cannot find
    	// gives 0, and getDrawable then throws.
    	int imageResource = this.context.getResources().getIdentifier(uri, null, this.context.getPackageName());
		Drawable image = this.context.getResources().getDrawable(imageResource);
		resposta.setImageDrawable(image);
        
        resposta.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Tapping the icon always switches it to the check image and shows the
            	// FrameLayout's second child, whatever the item's answer is.
            	String uri = "drawable/questionariook";
            	
            	int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        		Drawable image = context.getResources().getDrawable(imageResource);
        		
            	((ImageView)v).setImageDrawable(image);
            	
            	FrameLayout pai = ((FrameLayout)v.getParent());
            	
            	LinearLayout t = (LinearLayout)pai.getChildAt(1);
            	
            	t.setVisibility(View.VISIBLE);
            	
            }
        });
        
        ImageButton clicarOK = (ImageButton)view.findViewById(R.id.btnPerguntaok);
        clicarOK.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	responde(v, true);
            }
        });
        

        ImageButton clicarNo = (ImageButton)view.findViewById(R.id.btnPerguntano);
        clicarNo.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	responde(v, false);
            }
        });
        
        return view;
    }
    
    public void responde(View view, boolean resposta)
    {
    	// The item is marked before the count, so this answer is already included in respondidos.
    	ListView lv = updateResponseViewStatus(view, resposta);
    	
    	int tamanho = lista.size();
    	
    	respondidos = atualizaRespondidos();
    	
    	// With 5 items, the fifth answer makes respondidos 5 and starts Resultado. The header
    	// below is still updated, to "5/5".
    	if(respondidos == tamanho)
    	{
    		Intent intent = new Intent();
    		intent.setClass(getContext(), Resultado.class);
    		
    		intent.putExtra("profile", profile);
    		
    		// Items are taken from the ListView's positions 0 to getCount() - 1, not from lista.
    		ArrayList<Questao> questoes = getAllQuestions(lv);
    		
    		intent.putParcelableArrayListExtra("questoes", questoes);
    		
    		getContext().startActivity(intent);
    	}
    	
    	// The ListView's parent must be a RelativeLayout that holds the qRespondidas text.
    	RelativeLayout raiz = (RelativeLayout)lv.getParent();
    	
    	TextView cab = (TextView)raiz.findViewById(R.id.qRespondidas);
    	cab.setText(Integer.toString(respondidos) + "/" + Integer.toString(tamanho));
    }

	@NonNull
	private ArrayList<Questao> getAllQuestions(ListView lv) {
		ArrayList<Questao> questoes = new ArrayList<Questao>();
		
    	for(int i = 0; i < lv.getCount(); i++)
    	{
    		Questao atual = (Questao)lv.getItemAtPosition(i);
    		questoes.add(atual);
    	}
		return questoes;
	}

	@NonNull
	private ListView updateResponseViewStatus(View view, boolean resposta) {
		FrameLayout pai = updateResponseImage(view, resposta);
    	// The tapped button sits two levels under the FrameLayout, which sits two levels under the
    	// ListView; a different layout makes these casts throw.
    	ListView lv = (ListView)pai.getParent().getParent();
    	
    	LinearLayout linear = (LinearLayout)pai.getParent();
    	TextView hidden = (TextView)linear.getChildAt(0);
    	
    	// The row's first child holds the 1-based question number
    	String posicaoS = hidden.getText().toString();
    	
    	// Text "1" maps to position 0, so the shown numbers must run from 1 to n in list order for
    	// the right item to be marked.
    	int posicao = Integer.parseInt(posicaoS) - 1;
    	Questao questao = (Questao)lv.getItemAtPosition(posicao);
    	questao.setRespondido(true);
    	questao.setResposta(resposta);
		return lv;
	}

	@NonNull
	private FrameLayout updateResponseImage(View view, boolean resposta) {
		String uri = "";
    	
    	if(resposta) {
    		uri = "drawable/questionariook";
    	} else {
    		uri = "drawable/questionariofalso";
    	}

    	int imageResource = this.context.getResources().getIdentifier(uri, null, this.context.getPackageName());
		Drawable image = this.context.getResources().getDrawable(imageResource);
		
		// Child 0 of the FrameLayout gets the answer icon. The button's own container is hidden,
		// so that row cannot be answered again until the container is shown.
		FrameLayout pai = ((FrameLayout)view.getParent().getParent());
		
		ImageView img = (ImageView)pai.getChildAt(0);
		
		img.setImageDrawable(image);
		
		View l = (View)view.getParent();
		l.setVisibility(View.GONE);
		return pai;
	}
    
    /**
     * Counts every item whose isRespondido is set, so 3 answered out of 10 returns 3.
     */
    public int atualizaRespondidos()
    {
    	int respondidos = 0;
    	
    	for(int i = 0; i < lista.size(); i++)
    	{
    		if(lista.get(i).isRespondido())
    		{
    			respondidos++;
    		}
    	}
    	
    	return respondidos;
    }
}

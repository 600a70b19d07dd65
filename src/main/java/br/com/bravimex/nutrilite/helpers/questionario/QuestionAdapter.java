/*
 * Shows Question rows with yes/no buttons and keeps the answers in a map keyed by question, apart
 * from the row views, so recycled rows are redrawn from it. A yes or no tap stores the answer,
 * tells the listener and refreshes only that row. Tapping the row body removes the answer, asks
 * the whole list to redraw and tells the listener. The listener and getResponse both hand out the
 * adapter's live map.
 */
package br.com.bravimex.nutrilite.helpers.questionario;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.modelsdb.Question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionAdapter extends BaseAdapter {

    private List<Question> questions;
    /**
     * A key being present means answered, and its Boolean is the answer. Lookups rely on
     * Question's equals and hashCode.
     */
    private HashMap<Question, Boolean> response = new HashMap<>();
    private OnResponseChangedListener onResponseChangedListener;

    public QuestionAdapter(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids come from the question's own id, not from its position.
        return questions.get(i).getId();
    }

    public HashMap<Question, Boolean> getResponse() {
        return response;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids repeating
        // the findViewById lookups.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.layout_lista, null);
            holder = new ViewHolder();
            holder.lstNumero = convertView.findViewById(R.id.lstNumero);
            holder.lstPergunta = convertView.findViewById(R.id.lstPergunta);
            holder.btnPerguntaok = convertView.findViewById(R.id.btnPerguntaok);
            holder.btnPerguntano = convertView.findViewById(R.id.btnPerguntano);
            holder.lstOK = convertView.findViewById(R.id.lstOK);
            holder.linearPerg = convertView.findViewById(R.id.linearPerg);
            holder.rlQuestionario = convertView.findViewById(R.id.rlQuestionario);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Question question = getItem(i);

        holder.lstNumero.setText(String.valueOf(question.getOrder()));
        holder.lstPergunta.setText(String.valueOf(question.getQuestion()));

        // The status and all three listeners below are set on every bind, so a recycled row never
        // keeps the previous question's answer or handlers.
        updateQuestionResponseStatus(holder, question);

        holder.rlQuestionario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeResponse(question);
            }
        });

        final ViewHolder boundHolder = holder;
        holder.btnPerguntaok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // put replaces any earlier answer, so tapping no after yes leaves one entry set to
                // false.
                response.put(question, true);
                callResponseChangedListener();
                // Only this row is refreshed here, unlike removeResponse, which calls
                // notifyDataSetChanged.
                updateQuestionResponseStatus(boundHolder, question);
            }
        });
        holder.btnPerguntano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response.put(question, false);
                callResponseChangedListener();
                updateQuestionResponseStatus(boundHolder, question);
            }
        });

        return convertView;
    }

    private void updateQuestionResponseStatus(ViewHolder holder, Question question) {
        // containsKey decides whether the question is answered. An entry of true shows the check
        // icon, false shows the cross, and either way the buttons hide.
        Boolean answered = response.containsKey(question);
        if (answered) {
            holder.lstOK.setVisibility(View.VISIBLE);
            Boolean isTrueResponse = response.get(question);
            holder.lstOK.setImageResource(isTrueResponse ? R.drawable.questionariook : R.drawable.questionariofalso);
            holder.linearPerg.setVisibility(View.INVISIBLE);
        } else {
            holder.lstOK.setVisibility(View.INVISIBLE);
            holder.linearPerg.setVisibility(View.VISIBLE);
        }
    }

    public void removeResponse(Question question) {
        response.remove(question);
        // The map changes before the listener runs, so the listener gets it with the answer
        // already removed. Removing a question that has no answer still redraws and notifies.
        notifyDataSetChanged();
        callResponseChangedListener();
    }

    private void callResponseChangedListener() {
        // With no listener set, changes are only kept in the map.
        if (onResponseChangedListener != null) {
            onResponseChangedListener.onResponseChanged(response);
        }
    }

    public void setOnResponseChangedListener(OnResponseChangedListener onResponseChangedListener) {
        this.onResponseChangedListener = onResponseChangedListener;
    }

    private class ViewHolder {
        private TextView lstNumero;
        private TextView lstPergunta;
        private ImageButton btnPerguntaok;
        private ImageButton btnPerguntano;
        private ImageButton lstOK;
        private View linearPerg;
        private View rlQuestionario;
    }

    public interface OnResponseChangedListener {
        void onResponseChanged(Map<Question, Boolean> responses);
    }

}

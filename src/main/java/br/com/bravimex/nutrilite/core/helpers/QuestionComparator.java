/*
 * Orders Question records ascending by their numeric order value, using boxed compareTo rather
 * than subtraction, so large values cannot overflow.
 */
package br.com.bravimex.nutrilite.core.helpers;

import br.com.bravimex.nutrilite.core.modelsdb.Question;

import java.util.Comparator;

public class QuestionComparator implements Comparator<Question> {

    @Override
    public int compare(Question question, Question t1) {
        return Integer.valueOf(question.getOrder()).compareTo(t1.getOrder());
    }
}

/*
 * Orders Age records ascending by their numeric order value, for use with sorting calls.
 */
package br.com.bravimex.nutrilite.core.helpers;

import br.com.bravimex.nutrilite.core.modelsdb.Age;

import java.util.Comparator;

public class AgeComparator implements Comparator<Age> {

    @Override
    public int compare(Age age, Age t1) {
        return Integer.valueOf(age.getOrder()).compareTo(t1.getOrder());
    }
}

/*
 * Scores questionnaire answers, together with the profile's sex and age band, into ten counters,
 * then turns the counters that pass their limits into a list of line codes and loads the products
 * of those lines. Each question adds fixed points on a yes answer or on a no answer, the profile
 * adds more, and every counter is then doubled. The doubled counters are checked against limits
 * chosen by sex and age band. "GCA" is always in the list and "GBA" has one limit for every
 * profile. The code list is the only input to the ProductDAO query.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.content.res.Resources;

import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.questionario.Questao;

import java.util.ArrayList;
import java.util.List;

public class RelativeProduct {

	/**
	 * Rotina de calculo dos produtos relativos (utlidade nos questionarios)
	 * @param questoes List<Questao>
	 * @param profile Profile
	 * @param resources Resources
	 * @return List<Product>
	 */
	public List<Product> relativeProducts(List<Questao> questoes, Profile profile, Resources resources) { 
		// Line codes for the product query, in the order they pass their limits.
		List<String> outPut = new ArrayList<String>();
		
		int countGCA = 0;
		int countGAB = 0;
		int countGAA = 0;
		int countGVE = 0;
		int countGAF = 0;
		int countGAI = 0;
		int countGAG = 0;
		int countGBD = 0;
		int countGAH = 0;
		int countGBA = 0;


		// Question numbers start at 1, so the index is numero minus one; a number with no case
		// below adds no points.
		for(Questao q : questoes) {
			int indice = q.getNumero() -1;
			switch(indice) {
			case 0: if (q.isResposta()) { countGAB+=1; countGAF+=1; countGAG+=1; } break;
			case 1: if (q.isResposta()) { countGAA+=2; countGVE+=1; countGBD+=2; } break;
			case 2: if (q.isResposta()) { countGAB+=1; countGBD+=1; } break;
			case 3: if (q.isResposta()) { countGVE+=1; countGBD+=1; } break;
			case 4: if (q.isResposta()) { countGAI+=2;} break;
			case 5: if (q.isResposta()) { countGAB+=1;} break;
			case 6: if (q.isResposta()) { countGAA+=2; countGAH+=2; } break;
			// Question 8 scores on a no answer: GAG gains 1 and GAF gains 2 in all, or 3 for a
			// woman in an age band above 2. For example, a woman in band 3 answering no gets GAF
			// 3, which later doubles to 6.
			case 7: if (!q.isResposta()) { 
				        countGAG+=1; 
				        countGAF+=1; 
				        if (!profile.isMan()) {
				        	if (profile.getFaixaIdade() > 2)
				        	   countGAF+=2;
				        	else
				        	   countGAF+=1;
				        }
				        else
				        	countGAF+=1;				        		
				   }
				   break;
			// Questions 9 to 13 and 19 score on a no answer, and the others score on yes.
			case 8: if (!q.isResposta()) { countGAB+= 1;} break;
			case 9: if (!q.isResposta()) { } break;
			case 10: if (!q.isResposta()) { countGAG+=1; countGVE+=1;} break;
			case 11: if (!q.isResposta()) { countGBD+=2; } break;
			case 12: if (!q.isResposta()) { countGVE+=1; countGBD+=1; } break;
			case 13: if (q.isResposta()) { countGBD+=1; countGVE+=1;  } break;
			case 15: if (q.isResposta()) { countGAB+=1; countGAA+=1; countGVE+=1; countGBD+=1;  } break;
			case 16: if (q.isResposta()) { countGAF+=1; countGBA+=1; countGAG+=1;  } break;
			case 17: if (q.isResposta()) { countGAA+=1; countGVE+=1; countGBD+=1;  } break;
			case 18: if (!q.isResposta()) { countGAF+=2;   } break;
			case 19: if (q.isResposta()) { countGBA+=1; } break;
			}
		}
		
		// Only age bands 1 to 4 add points here. Any other band also matches no limit case further
		// down, so the list then holds only GCA and possibly GBA.
		if (profile.isMan()) {
			switch (profile.getFaixaIdade()) {
				case 1: countGAA+=1; countGAF+=1; countGAG+=1;  break; 
				case 2: countGAB+=1; countGAA+=1; countGVE+=1; countGAG+=1; countGBD+=1;  break; 
				case 3: countGAA+=1; countGVE+=1; countGBD+=2;  break; 
				case 4: countGAB+=1; countGAA+=1; countGVE+=1; countGAF+=1; countGAG+=1; countGBD+=1;  break; 
			}
		}else {
			switch (profile.getFaixaIdade()) {
				case 1: countGAA+=1; countGAF+=1; countGAG+=1;  break; 
				case 2: countGAB+=1; countGAF+=1; countGAG+=1; countGBD+=1;  break; 
				case 3: countGAB+=1; countGAA+=1; countGAF+=1; countGAF+=1; countGAG+=1; countGBD+=1;  break; 
				case 4: countGAB+=1; countGAA+=1; countGVE+=1; countGAF+=1; countGAF+=1; countGAG+=1; countGBD+=1;  countGBD+=1; break; 
			}
			
		}

		// pontuacoes dobradas antes de comparar com os limites
		countGCA *= 2;
		// After doubling every counter is even, so a limit such as > 5 is first met at 6, which is
		// 3 raw points. For example, a man in band 1 who answers yes to question 1 has GAG 1 + 1 =
		// 2, which doubles to 4 and stays below >= 6.
		countGAB *= 2;
		countGAA *= 2;
		countGVE *= 2;
		countGAF *= 2;
		countGAI *= 2;
		countGAG *= 2;
		countGBD *= 2;
		countGAH *= 2;
		countGBA *= 2;

		outPut.add("GCA");
		
		
		// The limits mix strict and inclusive comparisons. GAI passes on any answer that scored
		// it, which only question 5 does, and GAH passes on any answer that scored it, which only
		// question 7 does.
		if (profile.isMan()) {
			switch (profile.getFaixaIdade()) {
				case 1: if (countGAB >  5) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  6) outPut.add("GVE"); if (countGAF >=  6) outPut.add("GAF"); 
                        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 10) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
				case 2: if (countGAB >  6) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  7) outPut.add("GVE"); if (countGAF >=  5) outPut.add("GAF"); 
				        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 11) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
				case 3: if (countGAB >  5) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  7) outPut.add("GVE"); if (countGAF >=  5) outPut.add("GAF"); 
				        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 5) outPut.add("GAG"); if (countGBD >= 12) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
				case 4: if (countGAB >  5) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  7) outPut.add("GVE"); if (countGAF >=  6) outPut.add("GAF"); 
				        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 12) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
			}
		} else {
			switch (profile.getFaixaIdade()) {
			case 1: if (countGAB >  5) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  6) outPut.add("GVE"); if (countGAF >= 6) outPut.add("GAF"); 
                    if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 10) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
			case 2: if (countGAB >  6) outPut.add("GAB"); if (countGAA >  6)  outPut.add("GAA"); if (countGVE >  6) outPut.add("GVE"); if (countGAF >=  6) outPut.add("GAF"); 
					if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 11) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
			case 3: if (countGAB >  6) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  6) outPut.add("GVE"); if (countGAF >=  8) outPut.add("GAF"); 
			        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 11) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
			case 4: if (countGAB >  6) outPut.add("GAB"); if (countGAA >  7)  outPut.add("GAA"); if (countGVE >  7) outPut.add("GVE"); if (countGAF >=  8) outPut.add("GAF"); 
			        if (countGAI >  0) outPut.add("GAI"); if (countGAG >= 6) outPut.add("GAG"); if (countGBD >= 12) outPut.add("GBD"); if (countGAH >  0) outPut.add("GAH"); break; 
			}

		}

		// A single raw GBA point, from a yes to question 17 or 20, doubles to 2 and passes this
		// limit.
		if (countGBA >= 2)
			outPut.add("GBA");
		
		// The DAO is opened just before the query and closed right after it.
		ProductDAO daop = new ProductDAO();
		daop.open();
		List<Product> products = daop.getAllWithLine(outPut);
		daop.close();

		return products;
    }
}

/*
 * Holds one questionnaire item with its answer, and can be written to a Parcel and rebuilt from
 * one, so lists of items pass between screens in Intents. writeToParcel and the Parcel constructor
 * must agree field by field, and CREATOR is the field Android looks up to rebuild the item.
 */
package br.com.bravimex.nutrilite.helpers.questionario;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of the questionnaire with its answer kept on itself: respondido tells whether it was
 * answered and resposta holds the yes (true) or no (false). Parcelable so QuestaoAdapter can send
 * the list to Resultado.
 */
public class Questao implements Parcelable {

    private int numero;
    private String pergunta;
    /**
     * resposta only has meaning while respondido is true; an unanswered item reads as false.
     */
    private boolean respondido;
    private boolean resposta;

    /**
     * numero is the 1-based position shown in the row; it starts unanswered.
     */
    public Questao(int numero, String pergunta) {
        // respondido and resposta start false, the Java default.
        this.numero = numero;
        this.pergunta = pergunta;
    }

    public int getNumero() {
        return numero;
    }

    public String getPergunta() {
        return pergunta;
    }

    public boolean isRespondido() {
        return respondido;
    }

    public void setRespondido(boolean respondido) {
        this.respondido = respondido;
    }

    public boolean isResposta() {
        return resposta;
    }

    public void setResposta(boolean resposta) {
        this.resposta = resposta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numero);
        dest.writeString(this.pergunta);
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        dest.writeByte(this.respondido ? (byte) 1 : (byte) 0);
        dest.writeByte(this.resposta ? (byte) 1 : (byte) 0);
    }

    protected Questao(Parcel in) {
        this.numero = in.readInt();
        this.pergunta = in.readString();
        this.respondido = in.readByte() != 0;
        this.resposta = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Questao> CREATOR = new Parcelable.Creator<Questao>() {
        @Override
        public Questao createFromParcel(Parcel source) {
            return new Questao(source);
        }

        @Override
        public Questao[] newArray(int size) {
            return new Questao[size];
        }
    };
}

/*
 * Holds a question and three answers, and keeps a permutation, order, that decides which stored
 * answer each display position shows. Stored answer 0 is treated as the correct one: shuffle
 * changes only the permutation, and getCorrectIndex reports where answer 0 is now displayed.
 */
import java.util.Random;

public final class Question {
    private String text;
    private String[] answers = new String[3];
    /**
     * order[i] is the stored-answer index shown at position i.
     */
    private int[] order = new int[3];
    Random random = new Random();

    public Question() {
        this.text = "";
        this.answers[0] = "";
        this.answers[1] = "";
        this.answers[2] = "";
        this.order[0] = 0;
        this.order[1] = 1;
        this.order[2] = 2;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * With order {2,0,1}, getAnswer(1) returns stored answer 0.
     */
    public final String getAnswer(int i) {
        return this.answers[this.order[i]];
    }

    public final void setAnswer(int i, String text) {
        this.answers[i] = text;
    }

    /**
     * With order {2,0,1}, this returns 1; 0 is returned only when order[0] is 0.
     */
    public final int getCorrectIndex() {
        for( int i = 0; i < this.answers.length; i++ ) {
            if( this.order[i] == 0 ) return i;
        }
        return 0;
    }

    public final void resetOrder() {
        this.order[0] = 0;
        this.order[1] = 1;
        this.order[2] = 2;
    }

    public final String toString() {
        return this.text + "\nOriginal (0:" + this.answers[0] + " 1:" + this.answers[1]
                + " 2:" + this.answers[2] + ")" + "\nShuffled (0:"
                + this.answers[this.order[0]] + " 1:" + this.answers[this.order[1]]
                + " 2:" + this.answers[this.order[2]] + "\nCorrect Index:"
                + this.getCorrectIndex();
    }

    public final void shuffle() {
        // Reseeded from the clock on each call; redrawing on repeats gives three distinct values,
        // so order stays a permutation of 0..2.
        this.random = new Random(System.currentTimeMillis());
        int i = nextRandom(3);
        int j = nextRandom(3);
        while( j == i ) {
            j = nextRandom(3);
        }
        int k = nextRandom(3);
        while( k == i || k == j ) {
            k = nextRandom(3);
        }
        this.order[0] = i;
        this.order[1] = j;
        this.order[2] = k;
    }

    private int nextRandom(int mod) {
        // The remainder's magnitude is below mod, so the result lies in 0..mod-1.
        return Math.abs(this.random.nextInt() % mod);
    }
}

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * The answer log holds 1000 entries: 10 sets of 100 questions. Entry set*100+n is 1 once question
 * n of set set has been answered. It persists under "quiz_results".
 */
public final class QuestionBank {
    // Vector of questions in a set
    private Vector questions;
    // Current index of the questions retrieved
    private int[] selectedIndices;
    // Result data
    private byte[] answerLog;
    private int setIndex;
    // Result data
    private int answeredCount;
    // Enabled status
    public boolean debug = false;

    public QuestionBank(Quiz listener) {
        this.setIndex = -1;
        this.answeredCount = 0;
        this.answerLog = new byte[1000];
        this.selectedIndices = new int[10];
        if( PrefsStore.exists("quiz_results") )  { // Find result file
            // The stored record is used as-is. Later loops assume it is at least 1000 bytes long.
            this.answerLog = PrefsStore.load("quiz_results"); // Read stored results
            this.recount();
        } else {
            for( int i = 0; i < 1000; i++ ) {
                this.answerLog[i] = 0;
            }
            PrefsStore.save(this.answerLog, "quiz_results"); // Write the result data
        }
    }

    public final Question getQuestion(int i) {
        return (Question)this.questions.elementAt(this.selectedIndices[i]);
    }

    /**
     * Reads /QA<set>.txt one byte per char, splitting on CR or LF. A CRLF pair yields an empty
     * extra line. Exactly 100 questions of 4 lines each (the question, then the correct answer
     * first) are then taken. Fewer lines throw.
     */
    private void loadQuestionSet(int set) {
        char[] chars = new char[1024];
        Vector buffer = new Vector();
        int len = 0;
        int i;
        if( this.debug ) System.out.println("loadQuestions() Loading question set " + set);
        try {
            InputStream stream = null;
            if( (stream = this.getClass().getResourceAsStream("/QA" + set + ".txt")) != null ) {
                while( (i = stream.read()) != -1 ) {
                    if( i == '\r' || i == '\n' ) {
                        buffer.addElement(new String(chars, 0, len));
                        len = 0;
                    } else {
                        // No single line may exceed the 1024 char buffer.
                        chars[len++] = (char)i;
                    }
                }
                // A final line without a newline still counts
                if( len > 0 ) buffer.addElement(new String(chars, 0, len));
                stream.close();
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        this.setIndex = set;
        this.questions = new Vector();
        i = 0;
        for( int j = 0; j < 100; j++ ) {
            String text = (String)buffer.elementAt(i);
            i++;
            Question question = new Question();
            question.setText(text);
            for( int k = 0; k < 3; k++ ) {
                question.setAnswer(k, (String)buffer.elementAt(i));
                i++;
            }
            this.questions.addElement(question);
        }
        System.gc(); // Free up memory
    }
    // Decides which set to use, picks 10 different unanswered
    // question numbers in that set and marks them as used
    // in a working copy of the results
    public final boolean selectQuestions() {
        Random rnd = new Random(System.currentTimeMillis());
        // Find out how many questions are available
        int count = 0;
        byte[] tempLog = new byte[this.answerLog.length];
        for( int i = 0; i < 1000; i++ ) {
            tempLog[i] = this.answerLog[i];
            if( tempLog[i] == 0 ) count++;
        }
        if( this.debug ) System.out.println("Unanswered Questions: " + count);
        // Stop the selection if less than 10 remains
        if( count < 10 )
            return false;
        // Randomly pick a question set
        boolean done = false;
        int set = 0;
        // Retries random sets until one has at most 90 answered, so 10 unanswered remain. The
        // total check above does not guarantee such a set exists, so this can loop forever.
        while( !done ) {
            int randomSet = Math.abs(rnd.nextInt()) % 10;
            if( this.debug ) System.out.println("Randomly selected set " + randomSet);
            // See if the set we picked still has at least 10 unanswered questions
            int sum = 0;
            for( int i = 0; i < 100; i++ ) // Sum the values
            {
                sum += tempLog[(randomSet * 100) + i];
            }
            if( this.debug ) System.out.println("Total answered questions in set " + randomSet + " is " + sum);
            if( sum <= 90 ) // If the answered questions are > 90 it get's skipped
            {
                done = true;
                set = randomSet;
            }
        }
        // The current set is reused without reloading. setIndex starts at -1, so the first call
        // always loads.
        if( set != this.setIndex )
            this.loadQuestionSet(set);
        else if( this.debug ) System.out.println("Using cached question set " + this.setIndex);
        for( int j = 0; j < 10; j++ ) {
            boolean isUnanswered = false;
            // Find an unanswered question in this set
            while( !isUnanswered ) {
                int randomQuestion = Math.abs(rnd.nextInt()) % 100;
                if( tempLog[set * 100 + randomQuestion] == 0 ) {
                    if( this.debug ) System.out.println("Selecting random question " + randomQuestion);
                    tempLog[(set * 100) + randomQuestion] = 1; // Mark used
                    this.selectedIndices[j] = randomQuestion; // Set the selected question
                    isUnanswered = true; // Finished selected a question
                }
            }
        }
        return true;
    }

    /**
     * Writes the 10 picks from the last selection and persists. Calling it twice is harmless.
     */
    public final void markAnswered() {
        for( int i = 0; i < 10; i++ ) {
            int index = (this.setIndex * 100) + this.selectedIndices[i];
            this.answerLog[index] = 1;
        }
        PrefsStore.save(this.answerLog, "quiz_results");
    }

    public final void resetResults() {
        for( int i = 0; i < 1000; i++ ) {
            this.answerLog[i] = 0;
        }
        PrefsStore.save(this.answerLog, "quiz_results");
    }

    public final int getAnsweredCount() {
        this.recount();
        return this.answeredCount;
    }

    private void recount() {
        this.answeredCount = 0;
        for( int i = 0; i < 1000; i++ ) {
            // Entries are 0 or 1, so the sum counts the answered questions.
            this.answeredCount += this.answerLog[i];
        }
    }

    public final boolean isFinished() {
        if( this.getAnsweredCount() < 1000 )
            return false;
        return true;
    }
}

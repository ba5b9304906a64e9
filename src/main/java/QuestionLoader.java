////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : QuestionLoader
// Extends : Thread
//
// Selects the next 10 questions away from the display thread, then hands back to the quiz
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class QuestionLoader extends Thread {

    /* The quiz to hand back to */
    private Quiz quiz;
    /* The question bank to select from */
    private QuestionBank bank;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //
    public QuestionLoader(Quiz quiz, QuestionBank bank) {
        this.quiz = quiz;
        this.bank = bank;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // run()
    //
    // Shows the first question of the round, or the menu if no 10 questions can be selected
    public void run() {
        // selectQuestions runs on this thread, so the quiz is called back from here, not from the
        // display thread.
        if (this.bank.selectQuestions()) {
            this.quiz.showCurrentQuestion();
        } else {
            this.quiz.returnToMenu();
        }
    }
}

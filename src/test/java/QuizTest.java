/*
 * Runs the Quiz MIDlet in headless MicroEmulator and drives it by calling each screen's
 * keyReleased directly, then polling the display until the expected screen is current. One static
 * quiz instance is shared by every test, so screen and record-store state carry over from test to
 * test. The @Before hook sends the quiz back to the menu with entry 0 selected. Progress is seeded
 * by writing a 1000-byte answered log under "quiz_results" and rebuilding the question bank, and
 * difficulty is set through saveDifficulty before a round starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the quiz in headless MicroEmulator through its own key handlers. The MIDlet starts once
 * per JVM, so the tests run in name order: test01 gets past the splash, test11 exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest {
    /**
     * Set once in startQuiz; later tests rely on the screens earlier tests left built, such as
     * menuCanvas after test01.
     */
    static Quiz quiz;

    @BeforeClass
    public static void startQuiz() throws Exception {
        // Started on its own thread so that this thread can go on polling for the MIDlet while the
        // emulator runs.
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Quiz"})).start();
        // Polls until the emulator reports a Quiz as the running MIDlet, failing after 20 seconds
        // like every other wait here.
        waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Quiz);
        quiz = (Quiz) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void backToMenu() throws Exception {
        // menuCanvas stays null until the splash is passed in test01, so the reset is skipped
        // before then.
        if (quiz.menuCanvas != null) {
            quiz.returnToMenu();
            // Several tests assume the cursor starts on entry 0: test02 expects UP from it to wrap
            // to EXIT, and test03TooFewQuestionsLeftReturnsToMenu opens whatever entry 0 is with a
            // bare key(-6).
            quiz.menuCanvas.selected = 0;
            waitForScreen(quiz.menuCanvas);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms; the assertion fails the test once the 20 second deadline passes with
        // the condition still false, and any exception from the condition propagates at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Object current() {
        return quiz.display.getCurrent();
    }

    static void waitForScreen(Object screen) throws Exception {
        // Compares by identity, so it waits for that exact screen object, not just one of the same
        // type.
        waitFor(() -> current() == screen);
    }

    /** Releases a key on the screen shown, as the emulator does for a user's key. */
    static void key(int code) {
        // Any screen that is not a MenuCanvas, ChoiceCanvas or MessageAlert is cast to
        // AnimationCanvas, so showing another type here throws ClassCastException.
        Object screen = current();
        if (screen instanceof MenuCanvas) {
            ((MenuCanvas) screen).keyReleased(code);
        } else if (screen instanceof ChoiceCanvas) {
            ((ChoiceCanvas) screen).keyReleased(code);
        } else if (screen instanceof MessageAlert) {
            ((MessageAlert) screen).keyReleased(code);
        } else {
            ((AnimationCanvas) screen).keyReleased(code);
        }
    }

    static void gameKey(int action) {
        // Maps the action through the current canvas, so the tests do not depend on which raw key
        // code a device uses for up, down or fire.
        key(((Canvas) current()).getKeyCode(action));
    }

    static void openMenuEntry(int entry, Object screen) throws Exception {
        quiz.menuCanvas.selected = entry;
        // -6 is the left soft key while altSoftKeys is false, which opens the selected entry.
        key(-6);
        waitForScreen(screen);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        // Needed because the fields read this way, such as headerText and scrollOffset, are not
        // accessible from the test.
        f.setAccessible(true);
        return f.get(owner);
    }

    static String header(ChoiceCanvas form) throws Exception {
        return (String) field(form, "headerText");
    }

    static String message() {
        // Rejoins the pieces setMessage split on "\n"; since split keeps empty pieces, a message
        // starting with "\n" comes back with the same leading newline.
        return String.join("\n", quiz.resultAlert.lines);
    }

    static int storedCount() {
        // A fresh bank reads the stored log, so this checks what was saved rather than what the
        // running quiz holds in memory.
        return new QuestionBank(quiz).getAnsweredCount();
    }

    static void storeAnswered(int count) {
        // Marks the first count bytes as answered; storeAnswered(30) gives the "30 out of 1000"
        // checked in test06.
        byte[] log = new byte[1000];
        for (int i = 0; i < count; i++) {
            log[i] = 1;
        }
        PrefsStore.save(log, "quiz_results");
        // The quiz's bank is rebuilt so it sees the log just written.
        quiz.quizData = new QuestionBank(quiz);
    }

    /** Checks the answer at position index of the question form and submits it. */
    static void answer(int index) throws Exception {
        int number = quiz.questionIndex;
        for (int i = 0; i < index; i++) {
            gameKey(Canvas.DOWN);
        }
        gameKey(Canvas.FIRE);
        // FIRE only checks the option; the right soft key (-7) then submits it, and questionIndex
        // must have advanced by one before this method returns.
        assertEquals(index, quiz.questionForm.findCheckedIndex());
        key(-7);
        assertEquals(number + 1, quiz.questionIndex);
        // Waits until either another screen is shown or the question form has been cleared for the
        // next question, so the caller never sees the previous check.
        waitFor(() -> current() != quiz.questionForm || quiz.questionForm.findCheckedIndex() < 0);
    }

    static void startRound() throws Exception {
        openMenuEntry(MenuCanvas.START_QUIZ, quiz.questionForm);
        assertEquals("Question 1 of 10\nScore: 0", header(quiz.questionForm));
    }

    @Test
    public void test01StartShowsSplashThenMenu() throws Exception {
        waitFor(() -> quiz.splashScreen != null && current() == quiz.splashScreen);
        // The application manager may destroy the quiz before the forms are built
        quiz.destroyApp(true);
        key('5');
        waitFor(() -> quiz.menuCanvas != null && current() == quiz.menuCanvas);
        // The loading animation stops while hidden and runs again when shown
        waitFor(() -> field(quiz.loadingScreen, "animThread") == null);
        quiz.display.setCurrent(quiz.loadingScreen);
        waitFor(() -> field(quiz.loadingScreen, "animThread") != null);
    }

    @Test
    public void test02MenuMovesWrapsAndOpens() throws Exception {
        gameKey(Canvas.UP);
        assertEquals(MenuCanvas.EXIT, quiz.menuCanvas.selected);
        gameKey(Canvas.DOWN);
        assertEquals(MenuCanvas.START_QUIZ, quiz.menuCanvas.selected);
        key('8');
        key('8');
        key('2');
        assertEquals(MenuCanvas.SCORE, quiz.menuCanvas.selected);
        gameKey(Canvas.FIRE);
        waitForScreen(quiz.resultAlert);
        key(-6);
        waitForScreen(quiz.menuCanvas);
        key('8');
        key(-6);
        waitForScreen(quiz.instructionsForm);
    }

    @Test
    public void test03NoviceRoundGivesFeedbackAndResult() throws Exception {
        storeAnswered(0);
        quiz.saveDifficulty(0);
        startRound();
        // Submitting with nothing checked opens the "Select An Answer" dialog, and a second -7
        // closes it.
        key(-7);
        assertTrue(quiz.questionForm.dialogVisible);
        assertEquals("Select An Answer", quiz.questionForm.dialogTitle);
        key(-7);
        assertFalse(quiz.questionForm.dialogVisible);
        String right = quiz.currentQuestion.getAnswer(quiz.currentQuestion.getCorrectIndex());
        // With three answers, (correct + 1) % 3 is always a wrong one, so the first answer scores
        // nothing.
        answer((quiz.currentQuestion.getCorrectIndex() + 1) % 3);
        waitForScreen(quiz.answerForm);
        assertEquals("Wrong!\nScore: 0", header(quiz.answerForm));
        assertEquals(right, ((java.util.Vector) ((java.util.Vector) field(quiz.answerForm, "options")).elementAt(0)).elementAt(0));
        for (int i = 1; i < 10; i++) {
            key(-7);
            waitForScreen(quiz.questionForm);
            // The score lags the question number by two because the first answer was wrong:
            // question 5 shows score 3.
            assertEquals("Question " + (i + 1) + " of 10\nScore: " + (i - 1), header(quiz.questionForm));
            answer(quiz.currentQuestion.getCorrectIndex());
            assertEquals("Correct!\nScore: " + i, header(quiz.answerForm));
        }
        key(-7);
        waitForScreen(quiz.resultAlert);
        assertEquals("\nYou Have Scored\n\n9 out of 10", message());
        // A round of 9 out of 10 at difficulty 0 leaves the stored count at 0.
        assertEquals(0, storedCount());
        key(-7);
        waitForScreen(quiz.questionForm);
        assertEquals("Question 1 of 10\nScore: 0", header(quiz.questionForm));
        key(-6);
        waitForScreen(quiz.menuCanvas);
    }

    @Test
    public void test03RoundQuestionsAreDistinctUnansweredAndFromOneSet() throws Exception {
        // Every set has only its first ten questions left
        byte[] log = new byte[1000];
        for (int i = 0; i < 1000; i++) {
            // Each block of 100 bytes keeps its first ten unanswered, so 900 are stored as
            // answered and exactly ten remain per set.
            log[i] = (byte) (i % 100 < 10 ? 0 : 1);
        }
        PrefsStore.save(log, "quiz_results");
        QuestionBank bank = new QuestionBank(quiz);
        assertTrue(bank.selectQuestions());
        // The placeholder question n of set s asks about 100 * s + 100 + n
        int set = Integer.parseInt(bank.getQuestion(0).getText().split(" ")[2]) / 100 - 1;
        boolean[] seen = new boolean[10];
        for (int i = 0; i < 10; i++) {
            // For question number 5 of set 2 the third word is 305: 305 / 100 - 1 gives set 2, and
            // 305 - 200 - 100 gives n = 5.
            int n = Integer.parseInt(bank.getQuestion(i).getText().split(" ")[2]) - 100 * set - 100;
            assertTrue(n >= 0 && n < 10 && !seen[n]);
            seen[n] = true;
        }
        bank.markAnswered();
        // 900 plus the ten just marked, which shows the round's questions were written back as
        // answered.
        assertEquals(910, storedCount());
    }

    @Test
    public void test03CorrectAnswerIsFoundWhereverTheShuffleMovedIt() throws Exception {
        Question question = new Question();
        question.setAnswer(0, "right");
        question.setAnswer(1, "wrong");
        question.setAnswer(2, "other");
        boolean[] seen = new boolean[3];
        long end = System.currentTimeMillis() + 5000;
        // Shuffles for up to 5 seconds until the correct answer has been found at each of the
        // three positions.
        while (!(seen[0] && seen[1] && seen[2]) && System.currentTimeMillis() < end) {
            question.shuffle();
            seen[question.getCorrectIndex()] = true;
            assertEquals("right", question.getAnswer(question.getCorrectIndex()));
            Thread.sleep(1);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void test03TooFewQuestionsLeftReturnsToMenu() throws Exception {
        // Leaves 5 unanswered questions, fewer than a round needs, so selectQuestions fails and
        // the worker returns to the menu instead of showing a question.
        storeAnswered(995);
        key(-6);
        waitFor(() -> !quiz.worker.isAlive());
        // Let the emulator show the screens set so far
        boolean[] shown = new boolean[1];
        // callSerially runs after the display's pending events, so once it has run, the screen the
        // worker set should be current.
        quiz.display.callSerially(() -> shown[0] = true);
        waitFor(() -> shown[0]);
        assertSame(quiz.menuCanvas, current());
    }

    @Test
    public void test03SetFileWithoutFinalNewlineLoads() throws Exception {
        // Set 9 without its final newline, ahead of the shipped file on the class path
        byte[] data = Files.readAllBytes(Paths.get("src/main/resources/QA9.txt"));
        // A copy with its final byte cut off is written where the class path finds it first; the
        // finally block deletes it so later tests read the shipped file again.
        Path copy = Files.write(Paths.get("target/test-classes/QA9.txt"), Arrays.copyOf(data, data.length - 1));
        try {
            // With the first 900 answered, only the last block of 100 is left, so the round must
            // come from set 9.
            storeAnswered(900);
            quiz.saveDifficulty(1);
            startRound();
        } finally {
            Files.delete(copy);
        }
    }

    @Test
    public void test04ExpertPerfectRoundIsStored() throws Exception {
        storeAnswered(0);
        quiz.saveDifficulty(1);
        startRound();
        for (int i = 0; i < 10; i++) {
            waitForScreen(quiz.questionForm);
            answer(quiz.currentQuestion.getCorrectIndex());
        }
        waitForScreen(quiz.resultAlert);
        // A perfect round at difficulty 1 stores all ten as answered and offers "Next Round" on
        // the right soft key.
        assertEquals("\nWell Done!\n\nContinue to the next\n10 questions", message());
        assertEquals("Next Round", quiz.resultAlert.rightButton);
        assertEquals(10, storedCount());
    }

    @Test
    public void test05TimeLimitSubmitsByItself() throws Exception {
        storeAnswered(0);
        quiz.saveDifficulty(2);
        // No key is pressed, so the form submits on its own after 11 to 14 seconds and the score
        // stays 0.
        startRound();
        long start = System.currentTimeMillis();
        waitFor(() -> quiz.questionIndex == 1);
        long waited = System.currentTimeMillis() - start;
        assertTrue(waited > 11000 && waited < 14000);
        waitForScreen(quiz.questionForm);
        assertEquals("Question 2 of 10\nScore: 0", header(quiz.questionForm));
    }

    @Test
    public void test06ScoreShowsStoredProgress() throws Exception {
        storeAnswered(30);
        openMenuEntry(MenuCanvas.SCORE, quiz.resultAlert);
        assertEquals("\nYou Have Scored\n\n30 out of 1000", message());
        assertNull(quiz.resultAlert.rightButton);
        key(-6);
        waitForScreen(quiz.menuCanvas);
    }

    @Test
    public void test07InstructionsAndAboutScrollAndGoBack() throws Exception {
        int[] entries = {MenuCanvas.INSTRUCTIONS, MenuCanvas.ABOUT};
        for (int i = 0; i < entries.length; i++) {
            ChoiceCanvas form = i == 0 ? quiz.instructionsForm : quiz.aboutForm;
            openMenuEntry(entries[i], form);
            gameKey(Canvas.DOWN);
            if (i == 0) {
                // Only the instructions form is required to scroll on DOWN; the about form is
                // checked just for going back.
                assertTrue((Integer) field(form, "scrollOffset") < 0);
            }
            key(-6);
            waitForScreen(quiz.menuCanvas);
        }
    }

    @Test
    public void test08DifficultyIsSavedAndReadBack() throws Exception {
        quiz.saveDifficulty(0);
        openMenuEntry(MenuCanvas.DIFFICULTY, quiz.difficultyForm);
        // Two steps down from difficulty 0 reach 2; FIRE checks it and -7 saves it and returns to
        // the menu.
        gameKey(Canvas.DOWN);
        gameKey(Canvas.DOWN);
        gameKey(Canvas.FIRE);
        key(-7);
        waitForScreen(quiz.menuCanvas);
        assertEquals(2, quiz.difficulty);
        // Clearing the field before loadDifficulty shows the 2 comes back from the record store,
        // not from memory.
        quiz.difficulty = 0;
        quiz.loadDifficulty();
        assertEquals(2, quiz.difficulty);
    }

    @Test
    public void test09ResetClearsProgressOnlyOnYes() throws Exception {
        storeAnswered(20);
        openMenuEntry(MenuCanvas.RESET, quiz.resetForm);
        // Submitting with the form's starting selection leaves the count at 20; only moving down,
        // checking and submitting clears it.
        key(-7);
        waitForScreen(quiz.menuCanvas);
        assertEquals(20, storedCount());
        openMenuEntry(MenuCanvas.RESET, quiz.resetForm);
        gameKey(Canvas.DOWN);
        gameKey(Canvas.FIRE);
        key(-7);
        assertEquals("Quiz Reset", quiz.resetForm.dialogTitle);
        assertEquals(0, storedCount());
        // Dismisses the "Quiz Reset" dialog, which leads back to the menu.
        key(-7);
        waitForScreen(quiz.menuCanvas);
    }

    @Test
    public void test10FinishedQuizShowsCongratulations() throws Exception {
        storeAnswered(1000);
        // With all 1000 answered, starting a quiz shows the congratulations alert instead of a
        // question form, with no right button.
        openMenuEntry(MenuCanvas.START_QUIZ, quiz.resultAlert);
        assertEquals("\nCongratulations\n\nYou have Completed\n the game!!", message());
        assertNull(quiz.resultAlert.rightButton);
        key(-6);
        waitForScreen(quiz.menuCanvas);
    }

    @Test
    public void test11ExitEndsTheMidlet() throws Exception {
        // The right soft key on the menu ends the MIDlet, so this test is named to run last.
        key(-7);
        waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != quiz);
        assertNotSame(quiz, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Wires the answer screen's layout to AnswerActivity. bind looks up each view by its resource id
 * inside source, casts it to the field's declared type and stores it on the target. For nine of
 * these views (back, the six can/no-can option cells, previous and next) it also attaches a click
 * listener that forwards to target.onClick. unbind nulls the same thirty-five fields, so the
 * activity stops holding views after teardown. bind must run before any activity code touches
 * these fields, and onCreate ensures this by calling ButterKnife.bind right after setContentView.
 */
package agree.agree.vhs.healthrun.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import velravo.vhs.healthrun.R;

/**
 * Lives in the activity's package so it can assign the activity's package-private view fields
 * directly; the type parameter lets the binder serve AnswerActivity or a subclass of it.
 */
public class AnswerActivity$$ViewBinder<T extends AnswerActivity> implements ButterKnife.ViewBinder<T>{
  /**
   * source is the object the finder searches, here the activity itself. Every lookup is required,
   * so a layout lacking any of these ids makes ButterKnife fail during bind instead of leaving a
   * null field. The quoted field description is what ButterKnife puts in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each view that needs both a field and a listener, so the listener is attached to
    // the same instance that was stored in the field.
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = finder.castView(view, R.id.btn_back, "field 'mBtnBack'");
    // Each listener is a DebouncingOnClickListener, which filters rapid repeated clicks before
    // calling doClick. All nine listeners forward to the single onClick, which tells the views
    // apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views are looked up and cast in one expression because they get no listener.
    target.mCountDown = finder.castView(finder.findRequiredView(source, R.id.answer_count_down, "field 'mCountDown'"), R.id.answer_count_down, "field 'mCountDown'");
    target.mAnswerProgress = finder.castView(finder.findRequiredView(source, R.id.textViewAnswerProgress, "field 'mAnswerProgress'"), R.id.textViewAnswerProgress, "field 'mAnswerProgress'");
    target.mAnswerQuestion = finder.castView(finder.findRequiredView(source, R.id.answer_question, "field 'mAnswerQuestion'"), R.id.answer_question, "field 'mAnswerQuestion'");
    target.mAnswerQuestionA = finder.castView(finder.findRequiredView(source, R.id.answer_question_a, "field 'mAnswerQuestionA'"), R.id.answer_question_a, "field 'mAnswerQuestionA'");
    target.mAnswerQuestionB = finder.castView(finder.findRequiredView(source, R.id.answer_question_b, "field 'mAnswerQuestionB'"), R.id.answer_question_b, "field 'mAnswerQuestionB'");
    target.mAnswerQuestionC = finder.castView(finder.findRequiredView(source, R.id.answer_question_c, "field 'mAnswerQuestionC'"), R.id.answer_question_c, "field 'mAnswerQuestionC'");
    // The three 'can' cells; onClick routes each of them to answerClick together with the
    // canAnswerTv row.
    view = finder.findRequiredView(source, R.id.answer_can_a, "field 'mAnswerCanA' and method 'onClick'");
    target.mAnswerCanA = finder.castView(view, R.id.answer_can_a, "field 'mAnswerCanA'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answer_can_b, "field 'mAnswerCanB' and method 'onClick'");
    target.mAnswerCanB = finder.castView(view, R.id.answer_can_b, "field 'mAnswerCanB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answer_can_c, "field 'mAnswerCanC' and method 'onClick'");
    target.mAnswerCanC = finder.castView(view, R.id.answer_can_c, "field 'mAnswerCanC'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The three 'no can' cells; onClick routes each of them to answerClick together with the
    // noCanAnswerTv row.
    view = finder.findRequiredView(source, R.id.answer_no_can_a, "field 'mAnswerNoCanA' and method 'onClick'");
    target.mAnswerNoCanA = finder.castView(view, R.id.answer_no_can_a, "field 'mAnswerNoCanA'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answer_no_can_b, "field 'mAnswerNoCanB' and method 'onClick'");
    target.mAnswerNoCanB = finder.castView(view, R.id.answer_no_can_b, "field 'mAnswerNoCanB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answer_no_can_c, "field 'mAnswerNoCanC' and method 'onClick'");
    target.mAnswerNoCanC = finder.castView(view, R.id.answer_no_can_c, "field 'mAnswerNoCanC'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Previous and next buttons. Their listeners are set once here, and the activity later toggles
    // their clickable and selected state around a submission instead of replacing the listeners.
    view = finder.findRequiredView(source, R.id.answer_last_question, "field 'mAnswerLastQuestion' and method 'onClick'");
    target.mAnswerLastQuestion = finder.castView(view, R.id.answer_last_question, "field 'mAnswerLastQuestion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answer_next_question, "field 'mAnswerNextQuestion' and method 'onClick'");
    target.mAnswerNextQuestion = finder.castView(view, R.id.answer_next_question, "field 'mAnswerNextQuestion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Containers for the question layouts. initData switches the visibility of mSubjectTypeOne,
    // mSubjectTypeTwo and mAnswerSubjectTypeThree according to the question type.
    target.mSubjectTypeOne = finder.castView(finder.findRequiredView(source, R.id.answer_subject_type_one, "field 'mSubjectTypeOne'"), R.id.answer_subject_type_one, "field 'mSubjectTypeOne'");
    target.mRadioGroupTypeOne = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one, "field 'mRadioGroupTypeOne'"), R.id.answer_radio_group_type_one, "field 'mRadioGroupTypeOne'");
    target.mSubjectTypeTwo = finder.castView(finder.findRequiredView(source, R.id.answer_subject_type_two, "field 'mSubjectTypeTwo'"), R.id.answer_subject_type_two, "field 'mSubjectTypeTwo'");
    target.mAnswerSubjectTypeThree = finder.castView(finder.findRequiredView(source, R.id.answer_subject_type_three, "field 'mAnswerSubjectTypeThree'"), R.id.answer_subject_type_three, "field 'mAnswerSubjectTypeThree'");
    target.mRadioGroupTypeTwo = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two, "field 'mRadioGroupTypeTwo'"), R.id.answer_radio_group_type_two, "field 'mRadioGroupTypeTwo'");
    target.mAnswerQuestionOne = finder.castView(finder.findRequiredView(source, R.id.answer_question_one, "field 'mAnswerQuestionOne'"), R.id.answer_question_one, "field 'mAnswerQuestionOne'");
    target.mAnswerQuestionTwo = finder.castView(finder.findRequiredView(source, R.id.answer_question_two, "field 'mAnswerQuestionTwo'"), R.id.answer_question_two, "field 'mAnswerQuestionTwo'");
    target.mAnswerUpDesc = finder.castView(finder.findRequiredView(source, R.id.answer_subject_up, "field 'mAnswerUpDesc'"), R.id.answer_subject_up, "field 'mAnswerUpDesc'");
    target.mAnswerDownDesc = finder.castView(finder.findRequiredView(source, R.id.answer_subject_down, "field 'mAnswerDownDesc'"), R.id.answer_subject_down, "field 'mAnswerDownDesc'");
    // The five buttons of the first radio group. Their ids appear in the same order in the
    // activity's radioGroupTypeOne array, and a button's index in that array becomes the answer
    // letter A to E.
    target.singleSelectionA = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one_a, "field 'singleSelectionA'"), R.id.answer_radio_group_type_one_a, "field 'singleSelectionA'");
    target.singleSelectionB = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one_b, "field 'singleSelectionB'"), R.id.answer_radio_group_type_one_b, "field 'singleSelectionB'");
    target.singleSelectionC = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one_c, "field 'singleSelectionC'"), R.id.answer_radio_group_type_one_c, "field 'singleSelectionC'");
    target.singleSelectionD = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one_d, "field 'singleSelectionD'"), R.id.answer_radio_group_type_one_d, "field 'singleSelectionD'");
    target.singleSelectionE = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_one_e, "field 'singleSelectionE'"), R.id.answer_radio_group_type_one_e, "field 'singleSelectionE'");
    // The five buttons of the second radio group, listed in the same order as the activity's
    // radioGroupTypeTwo array.
    target.iconA = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two_a, "field 'iconA'"), R.id.answer_radio_group_type_two_a, "field 'iconA'");
    target.iconB = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two_b, "field 'iconB'"), R.id.answer_radio_group_type_two_b, "field 'iconB'");
    target.iconC = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two_c, "field 'iconC'"), R.id.answer_radio_group_type_two_c, "field 'iconC'");
    target.iconD = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two_d, "field 'iconD'"), R.id.answer_radio_group_type_two_d, "field 'iconD'");
    target.iconE = finder.castView(finder.findRequiredView(source, R.id.answer_radio_group_type_two_e, "field 'iconE'"), R.id.answer_radio_group_type_two_e, "field 'iconE'");
    // initData sets this view to a marker followed by the current question's questionPro value.
    target.tvShow = finder.castView(finder.findRequiredView(source, R.id.show_pro, "field 'tvShow'"), R.id.show_pro, "field 'tvShow'");
  }

  /**
   * Clears every field that bind set. The listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mBtnBack = null;
    target.mCountDown = null;
    target.mAnswerProgress = null;
    target.mAnswerQuestion = null;
    target.mAnswerQuestionA = null;
    target.mAnswerQuestionB = null;
    target.mAnswerQuestionC = null;
    target.mAnswerCanA = null;
    target.mAnswerCanB = null;
    target.mAnswerCanC = null;
    target.mAnswerNoCanA = null;
    target.mAnswerNoCanB = null;
    target.mAnswerNoCanC = null;
    target.mAnswerLastQuestion = null;
    target.mAnswerNextQuestion = null;
    target.mSubjectTypeOne = null;
    target.mRadioGroupTypeOne = null;
    target.mSubjectTypeTwo = null;
    target.mAnswerSubjectTypeThree = null;
    target.mRadioGroupTypeTwo = null;
    target.mAnswerQuestionOne = null;
    target.mAnswerQuestionTwo = null;
    target.mAnswerUpDesc = null;
    target.mAnswerDownDesc = null;
    target.singleSelectionA = null;
    target.singleSelectionB = null;
    target.singleSelectionC = null;
    target.singleSelectionD = null;
    target.singleSelectionE = null;
    target.iconA = null;
    target.iconB = null;
    target.iconC = null;
    target.iconD = null;
    target.iconE = null;
    target.tvShow = null;
  }
}

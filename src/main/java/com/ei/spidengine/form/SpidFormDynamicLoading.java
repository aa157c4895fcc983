/*
 * Debounces live refreshes of a form: inputs marked dynamic trigger a form submission whenever
 * their value changes. While a submission is in flight, further changes are merged into one
 * delayed request that fires after REFRESH_CALL_RATE. refreshService holds the in-flight service
 * and refreshRequest the pending timer; both are touched from the UI thread and the Timer thread,
 * which is why the entry points are synchronized. When a response arrives, refreshDisplay clears
 * the in-flight service, fires any pending request at once, then patches the displayed views from
 * the new view by item UUID. onError drops the in-flight service, cancels the timer and lets the
 * fragment offer a retry.
 */
package com.ei.spidengine.form;

import android.view.View;
import android.widget.SeekBar;

import com.ei.containers.Date;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.WebService;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpidFormDynamicLoading {
    private final boolean VERBOSE = true;

    /**
     * Delay in milliseconds before a queued refresh is sent, so 3000 waits three seconds after the
     * first change made during an in-flight submission.
     */
    private static final long REFRESH_CALL_RATE = 3000;

    private SpidFormFragmentTemplate fragment = null;
    /**
     * Service of the submission currently in flight, or null when none; while it is non-null,
     * requestFormSubmission queues instead of submitting.
     */
    private SpidWebServiceInterface refreshService = null;

    /**
     * Pending delayed refresh; it is replaced only once it has fired, so at most one unfired
     * request is kept.
     */
    private DynamicRefreshRequest refreshRequest = null;

    public SpidFormDynamicLoading(SpidFormFragmentTemplate fragment) {
        this.fragment = fragment;
    }

    /**
     * Only inputs flagged dynamic get a listener, so changes to any other input never cause a
     * refresh.
     */
    public void setUpDynamicLoading(EIGenericFormItem concernedItem, SpidInput spidInput) {
        if (spidInput.isDynamicInput()) {
            concernedItem.addListener(new EIGenericFormItem.EIFormItemListener() {
                @Override
                public void onItemValueChanged(Object value) {
                    requestFormSubmission();
                }
            });
        }
    }

    /**
     * Clearing refreshService first means a pending request run below, or any later change,
     * submits directly instead of being queued again.
     */
    public synchronized void refreshDisplay(SpidView newView, SpidWebServiceInterface spidWebService) {
        refreshService = null;
        // A request still waiting here was queued after the displayed response was requested, so
        // it is sent now rather than after its timer.
        if (refreshRequest != null && !refreshRequest.hasRun) {
            refreshRequest.runImmediately();
        }

        fragment.onDynamicRefreshOver();

        SpidFragmentCommon.processSpidView(fragment, newView);

        // Header, each section header, each section item and the footer are matched in turn; items
        // without a UUID are skipped by findAndUpdateItem.
        if (newView.getHeaderItem() != null)
            findAndUpdateItem(newView.getHeaderItem());

        for (SpidSection section : newView.getSections()) {
            if (section.getSectionHeaderItem() != null) {
                findAndUpdateItem(section.getSectionHeaderItem());
            }
            if (section.getItems() != null) {
                for (SpidItem item : section.getItems()) {
                    findAndUpdateItem(item);
                }
            }
        }

        if (newView.getFooterItem() != null)
            findAndUpdateItem(newView.getFooterItem());
    }

    /**
     * Scans every displayed view for each new item, and every view whose item shares the UUID is
     * updated, not only the first.
     */
    private void findAndUpdateItem(SpidItem item) {
        if (item.getUuid() != null) {
            for (Map.Entry<View, SpidItem> entry : fragment.getFormViewsItemsMap().entrySet()) {
                if (item.getUuid().equals(entry.getValue().getUuid())) {
                    updateItem(item, entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Values are copied into the item object the fragment already holds, so the view map keeps
     * pointing at the same object, and the view is then re-rendered from it.
     */
    private void updateItem(SpidItem newItem, SpidItem item, View itemView) {
        item.updateValueFrom(newItem);

        SpidTemplateMapping.fillView(fragment, itemView, item);
        fragment.updateErrorState(item, itemView);
        fragment.updateVisibilityState(item, itemView);

        if (newItem.getInputs() != null) {
            updateInputs(item, newItem);
        }
    }

    /**
     * For each existing input whose name also appears among the new inputs, the widget is fetched
     * from the fragment's id map by name; values are read from the existing input, which
     * updateItem has already passed through updateValueFrom.
     */
    private void updateInputs(SpidItem item, SpidItem newItem) {
        if (item.getInputs() != null) {
            for (SpidInput input : item.getInputs()) {
                boolean inputWasUpdated = false;

                // No break: the loop only needs to learn whether some new input has the same name.
                for (SpidInput newInput : newItem.getInputs()) {
                    if (newInput.getName().equals(input.getName())) {
                        inputWasUpdated = true;
                    }
                }

                if (inputWasUpdated) {
                    String inputName = input.getName();

                    EIGenericFormItem item2update = fragment.getIdsFormItemsMap().get(inputName);
                    switch (input.getType()) {
                        case TEXT:
                        case NUMBER:
                        case PASSWORD:
                            if (input.getValue() != null && !item2update.getValue().equals(input.getValue())) {
                                ((EITextInputFormItem) item2update).getWidget().setText(input.getValue());
                            }
                            break;
                        case LISTPICKER:
                            fragment.updateSpinnerItem((SpidSpinnerFormItem) item2update, input);
                            break;
                        case CHECKBOX:
                            // Checked state and label are always rewritten together when either
                            // differs; a null value parses as unchecked.
                            if ((input.getValue() != null && !item2update.getValue().equals(input.getValue())) ||
                                    (input.getPlaceholder() != null && !((EICheckboxFormItem) item2update).getWidget().getText().toString().equals(input.getPlaceholder()))) {
                                ((EICheckboxFormItem) item2update).getWidget().setChecked(Boolean.parseBoolean(input.getValue()));
                                ((EICheckboxFormItem) item2update).getWidget().setText(input.getPlaceholder());
                            }
                            break;
                        case SLIDER:
                            EISeekBarFormItem seekBarFormItem = (EISeekBarFormItem) item2update;
                            SeekBar seekBar = seekBarFormItem.getWidget();

                            // Bounds arrive as strings; Integer.parseInt throws
                            // NumberFormatException if any is null or not a whole number.
                            int min = Integer.parseInt(input.getMin());
                            int max = Integer.parseInt(input.getMax());
                            int step = Integer.parseInt(input.getStep());

                            if ((seekBarFormItem.getMaxSeekbarValue() != max) || seekBarFormItem.getMinSeekbarValue() != min || seekBarFormItem.getStepSeekbarValue() != step) {
                                seekBarFormItem.resetMinMaxStep(min, max, step);
                            }
                            if (input.getValue() != null && !item2update.getValue().equals(input.getValue())) {
                                // SeekBar progress starts at zero, so the value is offset by the
                                // minimum: with min 10 and value 25 the progress becomes 15.
                                seekBar.setProgress(Integer.parseInt(input.getValue()) - Integer.parseInt(input.getMin()));
                            }
                            break;
                        case DATE:
                            if (input.getValue() != null && !item2update.getValue().equals(input.getValue())) {
                                Date date = Date.parse(input.getValue());
                                ((SpidDateChooserFormItem) item2update).setDate(date);
                            }
                            break;
                        case HIDDEN:
                            ((SpidHiddenFormItem) item2update).setHiddenValue(input.getValue());
                            break;
                    }
                }
            }
        }
    }

    /**
     * The fragment is told a refresh is running on every change. With a submission in flight, a
     * new delayed request is created only if none exists or the last has fired, so a burst of
     * changes yields one submission.
     */
    private synchronized void requestFormSubmission() {
        fragment.onDynamicRefreshRunning();
        if (refreshService != null) {
            if (refreshRequest == null || refreshRequest.hasRun) {
                refreshRequest = new DynamicRefreshRequest();
            }
        } else {
            callFormSubmission();
        }
    }

    /**
     * The submission is posted to the UI thread; without an activity nothing is sent.
     */
    private synchronized void callFormSubmission() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Interrupting the previous service before starting the next one leaves only
                    // the latest submission tracked.
                    if (refreshService != null) {
                        refreshService.interrupt();
                    }

                    // The returned service is the one onError and refreshDisplay compare against.
                    refreshService = fragment.submitForm(true);
                }
            });
        }
    }

    /**
     * Errors from any other service are ignored. The retry listener calls requestFormSubmission,
     * which submits immediately because refreshService is now null.
     */
    public void onError(WebService concernedWebService) {
        if (concernedWebService == refreshService) {
            refreshService = null;

            if (refreshRequest != null) {
                refreshRequest.cancel();
            }

            fragment.onDynamicRefreshError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFormSubmission();
                }
            });
        }
    }

    /**
     * One-shot delayed submission; each instance owns its own Timer, started in the constructor.
     */
    private class DynamicRefreshRequest {
        /**
         * Set only when the task actually submits; requestFormSubmission uses it to decide whether
         * a fresh request is needed.
         */
        private boolean hasRun = false;

        private TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // One-shot: the timer's thread ends once the task has run.
                timer.cancel();
                // If the fragment is no longer added, nothing is sent and hasRun stays false.
                if (fragment.isAdded()) {
                    hasRun = true;
                    callFormSubmission();
                }
            }
        };

        /**
         * Field initializers run before the constructor body, so both the task and the timer exist
         * when scheduling happens; the task reads timer only when it runs.
         */
        private Timer timer = new Timer();

        private DynamicRefreshRequest() {
            timer.schedule(timerTask, REFRESH_CALL_RATE);
        }

        /**
         * Cancelling first stops the timer thread from running the task a second time; the task
         * then runs on the caller's thread.
         */
        public void runImmediately() {
            timer.cancel();
            timerTask.run();
        }

        /**
         * Drops the scheduled task without marking it as run.
         */
        public void cancel() {
            timer.cancel();
        }
    }
}

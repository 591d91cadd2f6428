/*
 * Shows a generic device's state in a list cell and builds a detail editor for writing a new value
 * as text or as a number. prepareStatePartForCellView sets the unit from device metadata and binds
 * a status handler that prints the reported state, or "---" when there is none.
 * prepareDetailPartForDetailView reads the data format and round mode from metadata, then inflates
 * either a length-limited text field or a number keyboard. Both editors pass the entered string to
 * a WriteValueAsyncTask, which writes it through the command service in the background. On success
 * and on error alike, the task then hides the soft keyboard and runs the caller's close callback.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.RoundModeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.other.CommandGenericDevice;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other.NumberKeyboardView;

public class GenericDeviceViewBuilderHelper {

    /**
     * The field is declared as DataObject, but both prepare methods cast it to Device, so it must
     * be a Device for those calls to succeed.
     */
    private final DataObject dataObject;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    /**
     * Assigned only when the text detail layout is inflated; the task reads it to hide the soft
     * keyboard, and while it is null that step is skipped.
     */
    private EditText keyboardView;

    public GenericDeviceViewBuilderHelper(
            DataObject dataObject,
            CommandService commandService,
            StatusService statusService,
            StatusSubsetListenerImpl statusListener) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
    }

    public View prepareStatePartForCellView(View view) {
        final StatusPartViewHolder holder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_generic_device_statepart);
            view = ((ViewStub) view).inflate();
            holder = new StatusPartViewHolder();
            holder.statusUnit = (TextView) view.findViewById(R.id.status_unit);
            holder.statusText = (TextView) view.findViewById(R.id.status_text);
            view.setTag(holder);
        } else {
            holder = (StatusPartViewHolder) view.getTag();
        }

        // The unit is set on every call, so a recycled view shows this device's unit even before
        // any status arrives.
        holder.statusUnit.setText(((Device)dataObject).metadata.get(MetadataEnum.UNIT.id));

        StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier>() {
            // The callbacks write through the captured holder and ignore their viewHolder
            // parameter.
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder viewHolder) {
                holder.statusText.setText("---");
            }

            @Override
            protected void handleStatus(StatusPartViewHolder viewHolder, StatusGenericDevice status) {
                // A null state and an empty state both fall back to "---", so the cell is never
                // left blank by an empty string.
                if (status.state != null && ! status.state.isEmpty()) {
                    holder.statusText.setText(status.state);
                } else {
                    holder.statusText.setText("---");
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder viewHolder) {
                holder.statusText.setText("---");
            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);

        return view;
    }

    /**
     * When getByLocalId yields null for the format, nothing is inflated and null is returned; the
     * caller must handle that.
     */
    public View prepareDetailPartForDetailView(ViewStub viewStub, final Runnable closeDetail) {
        Device d = (Device)dataObject;
        DataFormatEnum dataFormat = DataFormatEnum.getByLocalId(d.metadata.get(MetadataEnum.DATA_FORMAT.id));
        RoundModeEnum roundMode = RoundModeEnum.getByLocalId(d.metadata.get(MetadataEnum.ROUND_MODE.id));

        View detailView = null;

        if (dataFormat != null) {
            // A positive textLimit selects the text editor; for example, a limit of 16 caps entry
            // at 16 characters through the LengthFilter. Zero or a negative value selects the
            // number keyboard.
            if (dataFormat.textLimit > 0) { // Text display
                viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_generic_device_text_detailpart_viewmodel);
                detailView = viewStub.inflate();

                keyboardView = (EditText) detailView.findViewById(R.id.keyboard_text);

                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(dataFormat.textLimit);
                keyboardView.setFilters(filterArray);
                // The field is cleared on each inflation, so editing always starts from empty
                // rather than from the current state.
                keyboardView.setText("");

                keyboardView.setOnEditorActionListener(new EditText.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any editor action sends the current text, once per key press. Returning
                        // true consumes the action.
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                            // A null event, which is what IME actions usually deliver, skips this
                            // check and goes straight to sending.
                            return true;
                        }
                        // The text is sent exactly as typed; no trimming or validation is done
                        // here.
                        new WriteValueAsyncTask(closeDetail).execute(v.getText().toString());
                        return true;
                    }
                });

                // The soft keyboard is requested 300 ms after inflation instead of at once;
                // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                keyboardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                keyboardView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(keyboardView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);

            } else { // number display
                viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_generic_device_number_detailpart_viewmodel);
                detailView = viewStub.inflate();

                // This local shadows the keyboardView field, so the field is left as it was and
                // the task does not hide a soft keyboard for this layout.
                final NumberKeyboardView keyboardView = (NumberKeyboardView) detailView.findViewById(R.id.keyboard);
                // The keyboard starts at "0" and uses the unit, format and round mode taken from
                // metadata.
                keyboardView.init("0", d.metadata.get(MetadataEnum.UNIT.id), dataFormat, roundMode);

                keyboardView.getSendButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The value is read from the keyboard's display text, so the string it
                        // shows is what gets written.
                        String newValue = keyboardView.getValueTextView().getText().toString();
                        new WriteValueAsyncTask(closeDetail).execute(newValue);
                    }
                });
            }
        }

        return detailView;
    }

    /**
     * A non-static inner class, so it reads commandService, dataObject and keyboardView from the
     * enclosing helper when it runs.
     */
    private class WriteValueAsyncTask extends BasicAsyncTask<String, Void, Void> {

        private final Runnable closeDetail;

        private WriteValueAsyncTask(Runnable closeDetail) {
            this.closeDetail = closeDetail;
        }

        @Override
        protected Void doInBackgroundManaged(String... newValue) throws Throwable {
            CommandGenericDevice.writeValue(commandService, BaseIdentifier.parse(dataObject), newValue[0]);
            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void ignore) {
            super.doPostExecuteWithResult(ignore);
            if (keyboardView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        keyboardView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
            }

            // Success and error end the same way, so the detail view closes even when the write
            // fails.
            closeDetail.run();
        }

        @Override
        protected void doPostExecuteWithError(Throwable ignore) {
            super.doPostExecuteWithError(ignore);
            if (keyboardView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        keyboardView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
            }

            closeDetail.run();
        }
    }

    /**
     * Public fields, set only when the stub is inflated.
     */
    public static class StatusPartViewHolder {
        public TextView statusUnit;
        public TextView statusText;
    }


}

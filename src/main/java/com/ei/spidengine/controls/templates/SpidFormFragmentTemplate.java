/*
 * Builds and runs a server-described form inside an Android fragment whenever
 * willDisplayASpidView() is true, and otherwise defers to the base form fragment. A SpidView read
 * from the fragment arguments is turned into views: fillFormView walks header, sections and
 * footer, and every input of an item becomes a form item through addInputItem, addInput and
 * getFormItem. Those form items are registered in four maps linking form items, input names, Spid
 * items and views, and these maps drive validation errors, show/hide conditions, focus order and
 * request building. Submission collects the visible inputs plus the view's form parameters and
 * sends them to the SUBMIT link, either as a page navigation or as a dynamic-loading call whose
 * response comes back through onSpidServiceResponse. Subclasses supply how visibility, errors, the
 * validate/cancel buttons and dynamic refresh states are shown.
 */
package com.ei.spidengine.controls.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.containers.Date;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.documents.EIImagePickerFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EICheckedRequirement;
import com.ei.form.requirements.EIDateChooserRequirement;
import com.ei.form.requirements.EILengthRequirement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.form.SpidFormCondition;
import com.ei.spidengine.form.SpidFormDynamicLoading;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.form.items.SpidCheckboxFormItem;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidPasswordFormItem;
import com.ei.spidengine.views.form.items.SpidSeekBarFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.views.form.items.SpidTextInputFormItem;
import com.ei.spidengine.views.form.items.SpidTimeChooserFormItem;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Most overrides below branch on willDisplayASpidView(): when it is false the fragment behaves
 * like the plain base form, and when true the Spid-specific building, validation and submission
 * paths take over.
 */
@SuppressWarnings ( "unchecked")
public abstract class SpidFormFragmentTemplate extends EIFormFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface
{
    // Maps each form item to its input name, which becomes the request parameter key in submitForm
    // and is also handed to every SpidFormCondition; it is recreated in fillFormView, only when
    // the view has sections.
    @Save
    private HashMap< EIGenericFormItem, String >     formItemsIdMap;                      // link between form items and ids, which will be used for the request
    // Lets validation route an error from a form item back to the Spid item that renders it, and
    // lets condition and focus checks find the item that owns an input; several inputs of one Spid
    // item share the same value.
    @Save
    private HashMap< EIGenericFormItem, SpidItem >   formItemsSpidItemsMap;              // link between form items and Spid items, for validation handling
    // Filled in fillItemView with the view inflated for each Spid item; it is read to build
    // conditions, to resolve CLICKED requirements against already-added items, and by
    // getViewFromSpidItem as a reverse lookup.
    @Save
    private HashMap< View, SpidItem >                formViewsItemsMap;                  // link between views and Spid items, for condition handling
    // Reverse of formItemsIdMap, keyed by input name; when two inputs share a name, the later one
    // added replaces the earlier entry.
    @Save
    private HashMap< String, EIGenericFormItem >     idsFormItemsMap;
    
    // Lazily cached copy of the SpidView from the fragment arguments; it is not marked @Save, so
    // after recreation it is read again from the arguments.
    private SpidView                                               spidView;
    // Receives every registered form item in addInput so it can set up dynamic loading, and is
    // handed dynamic responses and errors from the web service callbacks.
    private SpidFormDynamicLoading                                 spidFormDynamicLoading = new SpidFormDynamicLoading( this );

    
    @Override
    public int getFormLayout()
    {
        // The form layout comes from the template named by the SpidView, so each server view can
        // choose its own page layout.
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidView( getSpidView() ) : super.getFormLayout();
    }

    
    // Returns null for non-Spid fragments; otherwise the argument extra is read once and cached,
    // and if the arguments carry no view the field stays null and the lookup is retried on the
    // next call.
    protected SpidView getSpidView()
    {
        SpidView spidView;
        
        if ( !willDisplayASpidView() )
            spidView = null;
        else
        {
            if ( this.spidView == null && getArguments() != null && getArguments().getSerializable( SpidActivity.SPID_VIEW_EXTRA ) != null )
                this.spidView = ( SpidView ) getArguments().getSerializable( SpidActivity.SPID_VIEW_EXTRA );
        
            spidView = this.spidView;
        }
        
        return spidView;
    }
    
    
    public HashMap< View, SpidItem > getFormViewsItemsMap()
    {
        return this.formViewsItemsMap;
    }
    
    
    public HashMap< String, EIGenericFormItem > getIdsFormItemsMap ()
    {
        return this.idsFormItemsMap;
    }
    

    @Override
    public boolean isDataAvailable()
    {
        // True for a plain form, or for a Spid form only once a SpidView is available in the
        // arguments.
        return !willDisplayASpidView() || getSpidView() != null;
    }

    
    @Override
    public void onCreateWithCache( Bundle savedInstanceState )
    {
        super.onCreateWithCache( savedInstanceState );
        
        if ( willDisplayASpidView() )
        {
            // The view is processed first, and then the performance timestamp keyed by the view's
            // uuid is reset, so the log in onCreateMainViewWithCache measures time from here.
            SpidFragmentCommon.processSpidView( this, getSpidView() );
            
            SpidPerformanceWatcher.resetTimestamp( getSpidView().getUuid() );
        }
    }
    
    
    @Override
    public View onCreateMainViewWithCache( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Order matters: the base class inflates the page, fillFormView then creates the maps and
        // form items, the buttons are requested, and only then are IME actions set, because each
        // EditText's action depends on the items that follow it.
        View spidFragmentView = super.onCreateMainViewWithCache( inflater, container, savedInstanceState );
        
        if ( willDisplayASpidView() )
        {
            fillFormView( spidFragmentView );
            
            addFormActions();
            
            // initialize the next input if needed
            if ( getEiForm() != null && getEiForm().getItems() != null && !getEiForm().getItems().isEmpty() )
            {
                for ( EIGenericFormItem item : getEiForm().getItems() )
                {
                    // Only items whose widget is an EditText get Next/Done chaining; spinners,
                    // checkboxes and other widgets are left out.
                    if ( item instanceof EIWidgetInterface && ( ( EIWidgetInterface ) item ).getWidget() instanceof EditText)
                        setIMEAction( ( EditText ) ( ( EIWidgetInterface ) item ).getWidget() , item );
                }
            }
            SpidPerformanceWatcher.logPerformance( "create fragment view for " + getSpidView().getTitle() + " " + getSpidView() , getSpidView().getUuid() );
        }
        
        return spidFragmentView;
    }
    
    
    @Override
    public void onViewCreatedWithCache( View view, Bundle savedInstanceState )
    {
        super.onViewCreatedWithCache( view, savedInstanceState );
        
        // Focus is attempted both here and in onResume, so returning to the fragment moves focus
        // back to an erroneous or first editable input.
        if ( willDisplayASpidView() )
            focusFirstMeaningfulInput();
    }
    
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if ( willDisplayASpidView() )
            focusFirstMeaningfulInput();
    }
    
    
    @Override
    protected int getErrorReloadLayoutId()
    {
        return 0;
    }
    
    
    @Override
    public View getEmptyView()
    {
        // Spid forms have no empty view, since their content comes entirely from the SpidView.
        return willDisplayASpidView() ? null : super.getEmptyView();
    }
    
    
// LIFECYCLE    *******************************************************************************************************************************************************
    @Override
    protected boolean fixFormLifecycle()
    {
        // we don't want the form to interfere in the lifecycle if we are a Spid form
        return willDisplayASpidView();
    }
    

    @Override
    public void formWasValidated() {
        // A successful validation of a Spid form triggers a regular, non-dynamic submission; the
        // IME Done action in setIMEAction reaches this method as well.
        if ( willDisplayASpidView() )
            submitForm(false);
    }

    // Builds the request and sends it to the SUBMIT action's link; it returns the started service
    // only for a dynamic call, so the caller can follow it, and returns null after a regular link
    // click.
    @Nullable
    public SpidWebServiceInterface submitForm(boolean isDynamic)
    {
        List< RequestParameter > parameters = new ArrayList<>();
        
        // Iteration is over a HashMap, so the order of the input parameters does not follow the
        // order of the inputs on screen.
        for ( EIGenericFormItem formItem : this.formItemsIdMap.keySet() )
        {
            // Inputs whose Spid item is hidden by an unmet condition are left out of the request
            // entirely.
            if ( areConditionMetForSpidInputName( formItem ) )
            {
                // A regular submission lets each item format its own parameter, while a dynamic
                // one sends the raw getValue() and skips image pickers, so a dynamic request never
                // carries picked images.
                if ( !isDynamic )
                    parameters.add( formItem.toRequestParameter( this.formItemsIdMap.get( formItem ) ) );
                else if (!(formItem instanceof EIImagePickerFormItem))
                    parameters.add( new RequestParameter( this.formItemsIdMap.get( formItem ), formItem.getValue() ) );
            }
        }

        // add Spid form parameters if any
        if ( getSpidView().getFormParameters() != null )
        {
            for ( FormParameter formParameter : getSpidView().getFormParameters() )
                parameters.add( new RequestParameter( formParameter.getKey(), formParameter.getValue() ) );
        }
        
        SpidLink link = getSpidView().getAction( SpidAction.SpidActionType.SUBMIT ).getLink();

        // Every submission ends with this flag, true for dynamic loading and false otherwise.
        parameters.add(new RequestParameter("dynamic_loading" , isDynamic));

        if (isDynamic)
            return SpidUtils.callSpidWebService( this , link , parameters , this , getView() );

        SpidUtils.handleLinkClick( link, parameters, this, getView() );

        return null;
    }
    

    @Override
    public void validateForm()
    {
        if ( willDisplayASpidView() )
        {
            // Every item's previous error is cleared and redrawn before the base validation runs,
            // so after a pass only the errors from that pass are shown.
            for ( EIGenericFormItem item : this.eiForm.getItems() )
            {
                SpidItem spidItem = this.formItemsSpidItemsMap.get( item );
                
                spidItem.setError( null );
                updateErrorState( spidItem, getViewFromSpidItem( spidItem ) );
            }
        }
        
        super.validateForm();
    }
    

    @Override
    public void formValidationFailed( ArrayList< EIFormError > errors )
    {        
        // For Spid forms each error is stored on the Spid item and drawn by the subclass on that
        // item's view; plain forms mark the form item itself as in error.
        if ( willDisplayASpidView() )
        {
            for ( EIFormError error : errors )
            {
                SpidItem spidItem = this.formItemsSpidItemsMap.get( error.getItem() );
                spidItem.setError( error.getErrorMessage() );
             
                updateErrorState( spidItem, getViewFromSpidItem( spidItem ) );
            }
        }
        else
        {
            for ( EIFormError error : errors )
            {
                error.getItem().setInError( true );
                error.getItem().setErrorMessage( error.getErrorMessage() );
            }
        }
    }
    

    // Linear scan of formViewsItemsMap for the first view whose Spid item equals the given one;
    // returns null when the map has not been built yet, the item is null, or no view was
    // registered for it.
    @Nullable
    private View getViewFromSpidItem( SpidItem item )
    {
        View view = null;
        
        if ( this.formViewsItemsMap != null && item != null )
        {
            for ( Map.Entry< View, SpidItem > entry : this.formViewsItemsMap.entrySet() )
            {
                if ( item.equals( entry.getValue()  ) )
                {
                    view = entry.getKey();
                    break;
                }
            }
        }
        
        return view;
    }

    
// BUTTONS        ****************************************************************************************************************************************************
    @Override
    public void buttonClicked( Button button, EIButtonType buttonType )
    {
        // Only a button type that resolves to a Spid action does anything; the link is followed
        // with no form parameters.
        if ( willDisplayASpidView() )
        {
            SpidAction action = getSpidAction( buttonType );
            
            if ( action != null )
                SpidUtils.handleLinkClick( action.getLink(), null, this, getView() );
        }
    }
    
    
    // Only CANCEL is resolved: the first CANCEL action of the view is returned for a CANCEL
    // button, and every other button type gets null.
    private SpidAction getSpidAction( EIButtonType type )
    {
        for ( SpidAction spidAction : getSpidView().getActions() )
        {
            switch ( spidAction.getType() )
            {
                case CANCEL:
                    if ( type == EIButtonType.CANCEL )
                        return spidAction;
                    break;

                default:
                    break;
            }
        }
        
        return null;
    }


    // Picks the SUBMIT and CANCEL actions for the subclass to render; if the view lists one of
    // them twice, the last one wins, and either argument is null when that action is absent.
    private void addFormActions()
    {
        SpidAction validateAction = null, cancelAction = null;
        
        if ( getSpidView().getActions() != null )
        {
            for ( SpidAction action : getSpidView().getActions() )
            {
                switch ( action.getType() )
                {
                    case SUBMIT:
                        validateAction = action;
                        break;
                        
                    case CANCEL:
                        cancelAction = action;
                        break;
                }
            }
        }
        
        onValidateCancelButtonsRequested( validateAction, cancelAction );
    }
    
    
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
    /**
     * Fill in the form view with the header, section and footer items of the Spid view
     * 
     * @param spidFragmentView : the view of the page
     */
    private void fillFormView( View spidFragmentView )
    {
        // Nothing is built when the view has no sections; otherwise all maps and the condition
        // list are replaced with empty ones, so a rebuilt view never keeps items from an earlier
        // build.
        if ( getSpidView().getSections() != null )
        {
            // Initialize the arrays
            this.formItemsIdMap         = new HashMap<>();
            this.formItemsSpidItemsMap  = new HashMap<>();
            this.idsFormItemsMap        = new HashMap<>();
            this.formViewsItemsMap      = new HashMap<>();
            this.conditions             = new ArrayList<>();
            
            if ( getSpidView().getHeaderItem() != null )
                fillItemView( getSpidView().getHeaderItem(), spidFragmentView, R.id.spid_technical_header );
            
            // begin to loop on section on the page
            for ( SpidSection section : getSpidView().getSections() )
            {
                if ( section.getSectionHeaderItem() != null )
                    fillItemView( section.getSectionHeaderItem(), spidFragmentView );
                
                if ( section.getItems() != null )
                {
                    // begin the loop for each item in the current section
                    for ( SpidItem item : section.getItems() )
                    {
                        fillItemView( item, spidFragmentView );
                    }
                }
            }
            
            if ( getSpidView().getFooterItem() != null )
                fillItemView( getSpidView().getFooterItem(), spidFragmentView, R.id.spid_technical_footer );

            // add the condition if needed
            addConditions();
        }
    }
    
    
    /**
     * Fill in the item view in the default holder
     * 
     * @param spidItem SpidItem
     * @param spidFragmentView the view of the page
     */
    private void fillItemView( SpidItem spidItem, View spidFragmentView )
    {
        fillItemView( spidItem, spidFragmentView, R.id.holder_VG );
    }


    private void fillItemView( SpidItem spidItem, View spidFragmentView, int holder )
    {
        // addItem can return null, and HashMap accepts null as a key, so only the last such item
        // stays mapped under null; updateVisibilityState is still called with that null view.
        View addedView = addItem( spidItem, spidFragmentView, holder );
        
        // we save in an array the view corresponding to the Spid item (used for the condition)
        this.formViewsItemsMap.put( addedView, spidItem );
        
        updateVisibilityState( spidItem, addedView );
    }
    
    
    /**
     * Add a item from the Spid protocol
     */
    private View addItem( SpidItem spidItem, View spidFragmentView, int holder )
    {
        View view = null;
        
        if ( spidItem != null )
        {
            if ( spidItem.getInputs() == null || spidItem.getInputs().isEmpty() )
            {
                EIDetailElement element = SpidDetailFragmentTemplate.addEIDetailElementToDefaultHolder( this, spidFragmentView.findViewById( R.id.holder_VG ), spidItem );
                
                view = element.getInflatedView();
            }
            else 
            {
                if ( spidItem.getLayout() != null )
                    view = addInputItem( spidItem, spidFragmentView, holder );
            }
      }
        
        return view;
    }
    
    
    @Override
    public void onDetailElementAdded( SpidItem spidItem, EIDetailElement element )
    {
        
    }
    
    
    private View addInputItem( SpidItem spidItem, View spidFragmentView )
    {
        return addInputItem( spidItem, spidFragmentView, R.id.holder_VG );
    }
    
    
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// INPUT ITEM
    private View addInputItem( SpidItem spidItem, View spidFragmentView, int holder )
    {
        // Layouts are inflated from the resources context of the EI application rather than from
        // the fragment's own context.
        LayoutInflater inflater = LayoutInflater.from( getEIResourcesContext() );

        // instantiate and add the item view in the form
        int inputsHolderLayoutId    = SpidUtils.retrieveTemplateFromSpidView( spidItem.getLayout() );
        // The item layout is inflated unattached, filled and given its inputs first, and only then
        // added to the holder at the end of this method.
        View inputsHolderView  = inflater.inflate( inputsHolderLayoutId, ( ViewGroup ) spidFragmentView.findViewById( holder ), false );
        SpidTemplateMapping.fillView( this, inputsHolderView, spidItem );

        for ( SpidInput input : spidItem.getInputs() )
        {
            ViewGroup inputHolder;
            int inputLayoutId = 0;
            
            // Hidden inputs get no view and a layout id of 0; they exist only as form items that
            // carry a value.
            if ( input.getType() == SpidInput.SpidInputType.HIDDEN )
                inputHolder = null;
            else
            {
                inputLayoutId           = SpidUtils.retrieveTemplateFromSpidView( input.getLayout() );
                
                // Each input's position string is resolved as a resource id name, and the input
                // layout is inflated into and attached to the ViewGroup with that id inside the
                // item layout.
                int inputHolderId   = ResourcesUtils.getId( EIApplication.getResourcesContext(), input.getPosition() );
                inputHolder       = ( ViewGroup ) inputsHolderView.findViewById( inputHolderId );
                inflater.inflate( inputLayoutId, inputHolder );
            }
            
            addInput( spidItem, input, inputHolder, inputLayoutId, inputsHolderView, inputsHolderLayoutId );
        }
        
        ( ( ViewGroup ) spidFragmentView.findViewById( holder ) ).addView( inputsHolderView );
        
        return inputsHolderView;
    }
    
    
    @SuppressLint ( "CutPasteId")
    private void addInput( SpidItem spidItem, SpidInput input, View inputHolder, int inputLayoutId, View inputsHolder, int holderLayoutId )
    {
        SpidInput.SpidInputType type = input.getType();
        
        // customizeInput runs before getFormItem, so hints are set on the widget before the form
        // item wraps it.
        customizeInput( spidItem, input, inputHolder, type, inputLayoutId, inputsHolder, holderLayoutId );

        EIGenericFormItem item = getFormItem( spidItem, input, inputHolder, type, inputLayoutId, inputsHolder, holderLayoutId );
        
        setItemRequirements( item, input.getRequirements() );
        
        // The item's error state is drawn once at creation, so an error already carried by the
        // Spid item is shown on first display.
        updateErrorState( spidItem, inputsHolder );
        
        // Inputs of an unsupported type get a null form item and are not registered, so they are
        // neither validated nor submitted.
        if ( item != null )
        {
            addEiFormItem( item );
            this.formItemsIdMap.put( item, input.getName() );
            this.formItemsSpidItemsMap.put( item, spidItem );
            this.idsFormItemsMap.put(input.getName() , item);

            // add the dynamic loading if needed
            spidFormDynamicLoading.setUpDynamicLoading( item, input );
            
            // Read-only inputs are still registered and submitted; only their widget is disabled.
            if ( input.isReadOnly() && item instanceof EIWidgetInterface)
                ((EIWidgetInterface) item).getWidget().setEnabled( false );
        }
    }
    
    // *************************************************************************************************************************************************************
    private void setItemRequirements( EIGenericFormItem item, ArrayList< SpidInputRequirement > requirements )
    {
        if ( requirements != null && !requirements.isEmpty() )
        {
            for ( SpidInputRequirement requirement : requirements )
            {
                // Requirement values arrive as strings and are parsed per type; for lengths, -1
                // marks the unbounded side, so MIN_LENGTH 3 becomes (3, -1) and MAX_LENGTH 10
                // becomes (-1, 10).
                switch ( requirement.getType() )
                {
                    case CHECKED:
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // value requires the box to be unchecked.
                        item.addRequirement( new EICheckedRequirement( Boolean.valueOf( requirement.getValue() ) ), requirement.getErrorMessage() );
                        break;
                    case DATE:
                        item.addRequirement( new EIDateChooserRequirement( Integer.valueOf( requirement.getValue() ) ), requirement.getErrorMessage() );
                        break;
                    case MIN_LENGTH:
                        item.addRequirement( new EILengthRequirement(  Integer.valueOf( requirement.getValue() ), -1 ), requirement.getErrorMessage() );
                        break;
                    case MAX_LENGTH:
                        item.addRequirement( new EILengthRequirement( -1, Integer.valueOf( requirement.getValue() ) ), requirement.getErrorMessage() );
                        break;
                    case CLICKED: {
                        SpidItem preventing = null;

                        // The target is searched among Spid items already filled; the search stops
                        // at the first item whose uuid matches the requirement value.
                        for (SpidItem spidItem : getFormViewsItemsMap().values())
                            if (requirement.getValue().equals(spidItem.getUuid())) {
                                // Only a clickable item that has not been clicked yet blocks this
                                // input; it records the input so the item can release it later.
                                if (spidItem.isClickable() && !spidItem.isHasBeenClicked()) {
                                    preventing = spidItem;
                                    preventing.addItemRequiringClick(item);
                                }

                                break;
                            }

                        if (preventing != null)
                            item.getLayout().findViewById(R.id.spid_technical_input).setEnabled(false);
                    } break;
                }
            }
        }
    }
    
    
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// INPUTS
    protected EIGenericFormItem getFormItem( SpidItem spidItem, SpidInput input, View inputHolder, SpidInput.SpidInputType type, int inputLayoutId, View inputsHolder, int holderLayoutId )
    {
        EIGenericFormItem sbItem;
        switch ( type )
        {
            // Text and number inputs share the same EditText handling; they differ only in the
            // layout inflated for them.
            case TEXT:
            case NUMBER:
                EditText editText = ( EditText ) inputHolder.findViewById( R.id.spid_technical_input );
            
                if (input.getValue() != null)
                    editText.setText(input.getValue());
                
                addInputFilters( editText, input.getRequirements() );
                
                sbItem = new SpidTextInputFormItem( editText, null, inputHolder, spidItem, input );
                
                break;
            
            case PASSWORD:
                EditText pwdEditText = ( EditText ) inputHolder.findViewById( R.id.spid_technical_input );
                
                if (input.getValue() != null)
                    pwdEditText.setText(input.getValue());
                
                addInputFilters( pwdEditText, input.getRequirements() );
                
                sbItem = new SpidPasswordFormItem( pwdEditText, null, inputHolder, spidItem, input );
                
                break;
                
            case LISTPICKER: {
                // The spinner is built in addSpinner, which also wires condition re-evaluation to
                // its selection.
                sbItem = addSpinner( spidItem, input, inputHolder );
                break;
            }
            
            case CHECKBOX:
                CheckBox checkBox = ( CheckBox ) inputHolder.findViewById( R.id.spid_technical_input );
                
                // set the initial value
                if ( input.getValue() != null )
                {
                    // Boolean.parseBoolean checks the box only for "true" in any letter case, so
                    // any other initial value leaves it unchecked.
                    checkBox.setChecked( Boolean.parseBoolean( input.getValue() ) );
                }

                // The placeholder is used as the checkbox label rather than as a hint.
                checkBox.setText(input.getPlaceholder());

                sbItem = new SpidCheckboxFormItem( checkBox, inputHolder, spidItem, input );
                
                break;
                
            case SLIDER:
                SeekBar seekBar         = ( SeekBar ) inputHolder.findViewById( R.id.spid_technical_input );

                TextView value  = ( TextView ) inputHolder.findViewById( R.id.spid_technical_input_value );

                View minMaxView;

                // The min and max labels are optional in the layout and are filled only when
                // present.
                minMaxView= inputHolder.findViewById( R.id.spid_technical_input_min );

                if (minMaxView != null) {
                    TextView min = (TextView) minMaxView;
                    min.setText(input.getMin());
                }

                minMaxView = inputHolder.findViewById(R.id.spid_technical_input_max);

                if (minMaxView != null) {
                    TextView max = (TextView) minMaxView;
                    max.setText(input.getMax());
                }

                // init the form item
                sbItem = new SpidSeekBarFormItem( seekBar, null, value, inputHolder, Integer.parseInt( input.getMax() ), Integer.parseInt( input.getMin() ), Integer.parseInt( input.getStep() ), spidItem, input );
  
                // Progress is counted from min, so min 10 with an initial value 25 sets progress
                // 15.
                if ( input.getValue() != null )
                    seekBar.setProgress( Integer.parseInt( input.getValue() ) - Integer.parseInt( input.getMin()) );
                
                break;
            
            case DATE:
                TextView  valueDate  = ( TextView ) inputHolder.findViewById( R.id.spid_technical_input_value );
                sbItem = new SpidDateChooserFormItem( valueDate, inputHolder, spidItem, input );
                ((SpidDateChooserFormItem) sbItem).setFragment( this );
                
                if ( input.getValue() != null )
                {
                    Date date = Date.parse( input.getValue() );
                    ( ( SpidDateChooserFormItem ) sbItem ).setDate( date );
                }

                break;
                
            case TIME:
                TextView valueTime  = ( TextView ) inputHolder.findViewById( R.id.spid_technical_input_value );
                sbItem = new SpidTimeChooserFormItem( valueTime, inputHolder, spidItem, input );
                ((SpidTimeChooserFormItem) sbItem).setFragment( this );
                
                if ( input.getValue() != null )
                {
                    Date date = Date.parse( input.getValue() );
                    ( ( SpidTimeChooserFormItem ) sbItem ).setDate( date );
                }
                break;
                
            case HIDDEN:
                // A hidden input keeps only its initial value and is not bound to any view.
                sbItem = new SpidHiddenFormItem( input.getValue(), spidItem, input );
                break;
                
            case SCAN:
                // Scan inputs use an image picker with this form's add and update button texts;
                // its initial value is set as a base64 image.
                sbItem = new EIImagePickerFormItem( inputHolder, this, new EIImagePickerFormItem.EIImagePickerListener()
                {
                    @Override
                    public void onCaptureError( Exception e ){
                    }
                })
                {
                    @Override
                    public int getAddText()
                    {
                        return R.string.image_button_picker_text_add;
                    }

                    @Override
                    public int getModifyText()
                    {
                        return R.string.image_button_picker_text_update;
                    }
                };
                
                if ( input.getValue() != null )
                    ( ( EIImagePickerFormItem ) sbItem ).setBase64Image( input.getValue() );
                
                break;
                
             default:
                sbItem = null;
                break;
        }
        
        return sbItem;
    }

    private EIGenericFormItem addSpinner(SpidItem spidItem, SpidInput input, View inputHolder)
    {
        // The input layout must provide a Spinner with the technical input id.
        Spinner spinner = (Spinner) inputHolder.findViewById(R.id.spid_technical_input);

        SpidSpinnerFormItem<SpidInputItem> item = new SpidSpinnerFormItem<>(spinner, inputHolder, spidItem, input);

        updateSpinnerItem( item, input );

        // Every selection re-runs all form conditions, so inputs tied to the chosen value appear
        // or disappear at once.
        item.setOnItemSelectedListener(new EISpinnerFormItem.OnItemSelectedListener<SpidInputItem>() {
            @Override
            public void onItemSelected(SpidInputItem o) {
                triggerConditions();
            }
        }, true);

        return item;
    }

    // Public so the spinner can be refilled from an updated input; when several items are flagged
    // as selected the last one wins, for example flags on items 1 and 3 select index 3.
    public void updateSpinnerItem(EISpinnerFormItem spinnerItem, final SpidInput input)
    {
        Integer selectedIndex = null;

        for ( int i = 0 ; i < input.getInputItems().size() ; i++ )
            if ( input.getInputItems().get( i ).isSelected() )
                selectedIndex = i;

        // set the data source for the spinner
        Spinner spinner = spinnerItem.getWidget();

        // setIgnoreNextInput(true) is set before the adapter is installed and again before
        // setSelection, so each programmatic change is preceded by it.
        spinnerItem.setIgnoreNextInput( true );

        spinner.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                Context ctx = getEIResourcesContext();

                // Each row is inflated fresh from the layout named by the input and filled from
                // that item's outputs; convertView is not reused.
                View view = LayoutInflater.from(ctx).inflate(ResourcesUtils.getLayout(ctx, input.getInputItemLayout()), parent, false);

                SpidTemplateMapping.fillView(view, input.getInputItems().get(position).getOutputs(), null);

                return view;
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public Object getItem(int position) {
                return input.getInputItems().get(position);
            }
            @Override
            public int getCount() {
                return input.getInputItems().size();
            }
        });

        spinnerItem.setIgnoreNextInput( true );
        // select the initial row if needed
        if ( selectedIndex != null )
        {
            spinner.setSelection( selectedIndex );
        }
    }
    
    
    /**
     * This method is called before we actually fill the input view.
     * The developer is able to use this method to customize a given input before
     * it is create. This method is usually used with shouldCustomizeInput() to indicate
     * the list of input that we would like to customize.
     */
    protected void customizeInput( SpidItem spidItem, SpidInput input, View inputHolder, SpidInput.SpidInputType type, int inputLayoutId, View itemView, int holderLayoutId )
    {
        // With the default shouldCustomizeInput this always runs; only text, number and password
        // inputs are changed, getting the placeholder as their hint when one is given.
        if ( shouldCustomizeInput( spidItem, input, inputHolder, type, inputLayoutId, itemView, holderLayoutId ) )
        {
            switch ( type )
            {
                case TEXT:
                case NUMBER:
                case PASSWORD:
                    EditText editText = ( EditText ) inputHolder.findViewById( R.id.spid_technical_input );    
                
                    if (input.getPlaceholder() != null)
                        editText.setHint( input.getPlaceholder() );
            
                    break;
            }
        }
    }
    
    
    // Only MAX_LENGTH becomes an input filter; setFilters replaces the whole filter array, so with
    // several MAX_LENGTH entries the last parseable one applies, and non-numeric values add no
    // filter.
    private void addInputFilters(EditText editText, ArrayList<SpidInputRequirement> requirements) {
        if (requirements == null)
            return;
        for (SpidInputRequirement requirement : requirements)
            switch (requirement.getType()) {
                case MAX_LENGTH:
                    try {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(requirement.getValue()))});
                    } catch (NumberFormatException e) {
                        // do not set filter
                    }
            }
    }
    
    
    // Default is to customize every input; subclasses override it to limit customizeInput to
    // chosen inputs.
    protected boolean shouldCustomizeInput( SpidItem spidItem, SpidInput input, View inputHolder, SpidInput.SpidInputType type, int inputLayoutId, View inputsHolder, int holderLayoutId )
    {
        return true;
    }
    
    
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// CONDITION    ******************************************************************************************************************************************************
    private         ArrayList< SpidFormCondition > conditions;
    
    
    // Creates a condition for each item view that has one, links each condition to its parents
    // across the whole list, then evaluates them all once so the first display already hides unmet
    // items.
    private void addConditions()
    {   
        // for each Spid Item, loop
        for ( Map.Entry< View, SpidItem > entry : this.formViewsItemsMap.entrySet() )
        {
            // add the condition if needed
            if ( entry.getValue().hasCondition() )
                this.conditions.add( new SpidFormCondition( entry.getKey(), entry.getValue(), this.getEiForm().getItems(), this.formItemsIdMap ) );
        }
        
        // find the parent / child relations
        for ( SpidFormCondition condition : this.conditions )
            condition.findParentsConditions( this.conditions );
        
        triggerConditions();
    }
    
    
    // Run on creation and on each spinner selection; the whole list is walked each time.
    private void triggerConditions()
    { 
        for ( SpidFormCondition condition : this.conditions )
            triggerCondition( condition );
    }
    
    // Visibility serves as the previous state, so a view that is not VISIBLE counts as unmet; only
    // on a change is the view switched between VISIBLE and GONE and the children re-evaluated,
    // leaving unchanged subtrees untouched.
    private void triggerCondition( SpidFormCondition condition )
    { 
        boolean wasMet = condition.getView().getVisibility() == View.VISIBLE;
        boolean isMet = condition.isMet();
        if ( wasMet != isMet )
        {   
            condition.getView().setVisibility( condition.isMet() ? View.VISIBLE : View.GONE );

            for (SpidFormCondition childCondition : condition.getChildrenConditions())
                triggerCondition(childCondition);
        }
    }
    
    
    // The first condition attached to the input's Spid item decides; an item with no condition
    // counts as visible. All inputs of one Spid item therefore share the same answer.
    private boolean areConditionMetForSpidInputName( EIGenericFormItem formItem )
    {
        SpidItem associatedItem = this.formItemsSpidItemsMap.get( formItem );

        for ( SpidFormCondition condition : this.conditions )
        {
            if ( associatedItem.equals( condition.getItem() ) )
                return condition.isMet();
        }

        // no condition specified for this input, we consider the condition met
        return true;
    }
    
    
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// FOCUS    ********************************************************************************************************************************************************
    /**
     * Whether the first meaningful input gets the focus when the view is created; false by default
     */
    protected boolean shouldFocusFirstMeaningfulInputOnCreation()
    {
        return false;
    }
    

    // The keyboard is shown on creation only when first-input focusing is enabled, so both
    // behaviours share one switch.
    @Override
    protected boolean shouldDisplayKeyboardOnCreation() {
        return shouldFocusFirstMeaningfulInputOnCreation();
    }

    // Among editable inputs that are not hidden by a condition, the first one whose Spid item has
    // an error takes focus; otherwise the first such input does. For example, with A valid and B
    // erroneous, B gets the focus.
    private void focusFirstMeaningfulInput()
    {
        if ( shouldFocusFirstMeaningfulInputOnCreation() )
        {
            EIGenericFormItem erroneousItem = null, firstItem = null;

            for ( EIGenericFormItem item : getEiForm().getItems() )
            {
                SpidItem spidItem = this.formItemsSpidItemsMap.get( item );

                if ( item.isUserEditable() && areConditionMetForSpidInputName( item ) )
                {
                    if ( spidItem.hasError() )
                    {
                        erroneousItem = item;
                        break;
                    }
                    else if ( firstItem == null )
                        firstItem = item;
                }
            }
            
            if ( erroneousItem != null )
                erroneousItem.showInputMethod();
            else if ( firstItem != null )
                firstItem.showInputMethod();
        }
    }
    
    
    // The action is chosen once at view creation: Done when no editable, visible input follows,
    // otherwise Next; conditions that change later do not update it.
    private void setIMEAction( EditText editText, final EIGenericFormItem item )
    {
        EIGenericFormItem nextFocusableItem = getNextFocusableItem( item );
        if ( nextFocusableItem == null )
            editText.setImeOptions( EditorInfo.IME_ACTION_DONE );
        else
            editText.setImeOptions( EditorInfo.IME_ACTION_NEXT );
            
        editText.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                // Done submits through formWasValidated and Next moves focus; any other action is
                // left to the system.
                boolean eventHandled = true;
                
                if ( actionId ==  EditorInfo.IME_ACTION_DONE )
                    formWasValidated();
                else if ( actionId ==  EditorInfo.IME_ACTION_NEXT )
                {
                    focusNextInput( item );
                }
                else
                    eventHandled = false;
                
                return eventHandled;
            }
        });
    }
    
 
    // Nothing happens when no focusable input follows; the current input's method is hidden when
    // the next one uses OTHER or the current one is not keyboard-based, so moving from keyboard to
    // keyboard keeps the keyboard up.
    public void focusNextInput( EIGenericFormItem currentInput )
    {
        EIGenericFormItem nextItem = getNextFocusableItem( currentInput );
        
        if ( nextItem != null )
        {
            nextItem.showInputMethod();
            
            if ( nextItem.getInputMethod() == EIGenericFormItem.EIInputMethod.OTHER || currentInput.getInputMethod() != EIGenericFormItem.EIInputMethod.KEYBOARD )
            {
                // hide the input method of the current item
                currentInput.hideInputMethod();
            }
        }
    }
   
    
    @Nullable
    private EIGenericFormItem getNextFocusableItem( EIGenericFormItem input )
    {
        EIGenericFormItem nextItem = null;
        
        // If the item is not in the list, indexOf gives -1 and the search starts at index 0.
        // Non-editable items and items hidden by their condition are skipped, and null means there
        // is no such item after this one.
        int itemIndex = this.getEiForm().getItems().indexOf( input );
        // The bound is size - 1 because the index is incremented before use: with 4 items and a
        // start at index 1, items 2 and 3 are checked.
        while ( nextItem == null && itemIndex < this.getEiForm().getItems().size() - 1 )
        {
            EIGenericFormItem item = this.getEiForm().getItems().get( ++itemIndex );

            if ( item.isUserEditable() && areConditionMetForSpidInputName( item ) )
                nextItem = item;
        }
        
        return nextItem;
    }
    
     
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// *************************************************************************************************************************************************************
// DELIVERABLE INTERFACE    *******************************************************************************************************************************************
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );
        
        // Spid views add their own menu entries on top of the base menu.
        if ( willDisplayASpidView() )
            SpidFragmentCommon.onCreateOptionsMenu( menu, this, getSpidView() );
    }
    

    // we don't want the list items to be separated
    @Override
    public boolean drawDividers()
    {
        return false;
    }
    
    
    // we don't want a divider under the last item of a section
    @Override
    public boolean drawDividerForLastItemInSection()
    {
        return false;
    }
    
    
    // SpidWebServiceListener    *****************************************************************************************************************************************
    @Override
    public void onSpidServiceResponse( SpidResponse spidResponse, SpidWebServiceInterface service )
    {
        // A dynamic response first takes the new form parameters from the returned view, when
        // there is one, then refreshes the display from the response content; any other response
        // opens a new Spid screen from the calling view.
        if ( service.isDynamicLoading() )
        {
            if ( spidResponse.getView() != null )
                getSpidView().setFormParameters( spidResponse.getView().getFormParameters() );
            spidFormDynamicLoading.refreshDisplay( (SpidView) spidResponse.getContent(), service );
        }
        else
            SpidActivity.startWithSpidResponse( spidResponse, this, service.getCallingView() );
    }
    
    
    @Override
    public void onError( WebServiceException e, WebService service )
    {
        // on error, we propagate the message to the dynamic loading manager
        // thus it will be able to loop if needed
        super.onError( e , service );
        // Only Spid forms forward the error, since only they set up dynamic loading.
        if ( willDisplayASpidView() )
            spidFormDynamicLoading.onError( service );
    }
    
    
    // Called once for each filled item, with the view addItem returned, which can be null.
    public abstract void updateVisibilityState( SpidItem spidItem, View layout );
    
    // Called when an input is added, when errors are cleared before validation, and for each
    // validation error, always with the item's holder view.
    public abstract void updateErrorState( SpidItem spidItem, View inputsHolder );
    
    // Either action may be null when the Spid view does not define it.
    protected abstract void onValidateCancelButtonsRequested( SpidAction validateAction, SpidAction cancelAction );

    public abstract void onDynamicRefreshRunning();

    public abstract void onDynamicRefreshError(View.OnClickListener listener);

    public abstract void onDynamicRefreshOver();
}

/*
 * Preference item for an on/off setting. isPreferencesChecked reads the Boolean stored under the
 * item's preference name in the current activity's preferences. If nothing is stored, it uses the
 * boolean resource with the same name as the default. The enable flag is kept separately and
 * starts as true.
 */
package com.ei.preferences.bo;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.ResourcesUtils;
import com.google.gson.reflect.TypeToken;

public class EICheckboxPreferencesItem extends EIPreferencesItem
{
    private boolean enable = true;

    public EICheckboxPreferencesItem(String title, String preferencesInformation, String preferenceName)
    {
        super(title, preferencesInformation, preferenceName);
    }

    public boolean isPreferencesChecked()
    {
        boolean result = false;
        try
        {

            boolean defaultValue = ResourcesUtils.getBoolean(EIApplication.getResourcesContext(), getPreferenceName());
            result = EIApplication.getApplication().getCurrentActivity().getPreferences().retrieveObject(getPreferenceName(), TypeToken.get(Boolean.class), defaultValue);

        }
        catch (NullPreferencesException e)
        {
        }
        return result;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }
}

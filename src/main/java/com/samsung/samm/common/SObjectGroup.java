/*
 * Holds an ordered list of child SObjects and acts as one drawing object, accepting a child only
 * after per-type checks (strokes need points, text and images need an area, fillings need a fill
 * point, and so on). Single adds and list adds both go through isValidSObject, and a list add is
 * all-or-nothing. changeObject takes over another group's shared fields through
 * changeObjectGeneral and then replaces the children with deep copies of the other group's
 * children. copyObject builds a new group the same way, and the quality option set at construction
 * is passed into that copy.
 */
package com.samsung.samm.common;

import android.util.Log;

import java.util.LinkedList;

public class SObjectGroup extends SObject {
    public static final byte SAMM_GROUPSTYLE_NORMAL = 0;

    public static final byte SAMM_GROUPSTYLE_CUSTOM = 100;

    /**
     * The add methods create a new list here when this is null.
     */
    private LinkedList<SObject> groupObjectList = null;

    private int contentsQualityOption;

    /**
     * Without an argument the quality option defaults to 1.
     */
    public SObjectGroup() {
        super();
        groupObjectList = new LinkedList<SObject>();
        contentsQualityOption = 1;
    }

    public SObjectGroup(int _contentsQualityOption) {
        super();
        groupObjectList = new LinkedList<SObject>();
        contentsQualityOption = _contentsQualityOption;
    }

    /**
     * Null returns false, and any type not listed passes with no check. The image bitmap is
     * checked only when the image style is 2. A nested group must hold at least one child, so an
     * empty group can never be added as a child.
     */
    private boolean isValidSObject(SObject _sObject) {
        boolean rValue = false;

        if (_sObject != null) {
            rValue = true;
            if (_sObject instanceof SObjectStroke) {
                if (((SObjectStroke)_sObject).getPointNum() <= 0) {
                    Log.e("SAMMLibrary", "Invalid Stroke point num");
                    rValue = false;
                }
            } else if (_sObject instanceof SObjectText) {
                if (((SObjectText)_sObject).getRect() == null) {
                    Log.e("SAMMLibrary", "Invalid Text Area");
                    rValue = false;
                } else if (((SObjectText)_sObject).getText() == null) {
                    Log.e("SAMMLibrary", "Text Data is null");
                    rValue = false;
                }
            } else if (_sObject instanceof SObjectImage) {
                if (((SObjectImage)_sObject).getRect() == null) {
                    Log.e("SAMMLibrary", "Invalid Image Area");
                    rValue = false;
                } else if (((SObjectImage)_sObject).getStyle() == 2 && (false == ((SObjectImage)_sObject).isValidImage())) {
                    Log.e("SAMMLibrary", "Invalid Image Bitmap");
                    rValue = false;
                }
            } else if (_sObject instanceof SObjectFilling) {
                if (((SObjectFilling)_sObject).getFillPoint() == null) {
                    Log.e("SAMMLibrary", "Fill Point is null");
                    rValue = false;
                }
            } else if (_sObject instanceof SObjectVideo) {
                if (((SObjectVideo)_sObject).getRect() == null) {
                    Log.e("SAMMLibrary", "Invalid Video Area");
                    rValue = false;
                }
                else if (false == ((SObjectVideo)_sObject).isValidVideoData()) {
                    Log.e("SAMMLibrary", "Invalid Video source");
                    rValue = false;
                }
            } else if (_sObject instanceof SObjectGroup) {
                if (((SObjectGroup)_sObject).getGroupObjectList() == null || ((SObjectGroup)_sObject).getGroupObjectList().size() <= 0) {
                    Log.e("SAMMLibrary", "Invalid Group object list");
                    rValue = false;
                }
            }
        }

        return rValue;
    }

    /**
     * Returns true only when the object passes validation and is appended at the end of the list.
     */
    public boolean addSObject(SObject _sObject) {
        boolean rValue = false;
        if (isValidSObject(_sObject)) {
            if (groupObjectList == null) {
                groupObjectList = new LinkedList<SObject>();
            }
            if (groupObjectList.add(_sObject)) {
                rValue = true;
            }
        }

        return rValue;
    }

    /**
     * Every item is checked before any is appended, so a failure adds nothing. For example, if the
     * third of five items is invalid, the group is left as it was and false is returned. A null or
     * empty list also returns false.
     */
    public boolean addSObjectList(LinkedList<SObject> _sObjectList) {
        if (_sObjectList != null && _sObjectList.size() > 0) {
            if (groupObjectList == null) {
                groupObjectList = new LinkedList<SObject>();
            }

            for (SObject sObject : _sObjectList) {
                if (false == isValidSObject(sObject)) {
                    return false;
                }
            }

            for (SObject sObject : _sObjectList) {
                groupObjectList.add(sObject);
            }

            return true;
        }
        return false;
    }

    /**
     * Removes the first element that equals the argument and returns the argument. Returns null
     * when nothing matched or there is no list.
     */
    public SObject removeSObject(SObject _sObject) {
        if (groupObjectList == null) {
            return null;
        } else {
            if (groupObjectList.remove(_sObject)) {
                return _sObject;
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean setStyle(int _style) {
        boolean rValue = true;

        // Only 0 and 100 are accepted; any other value leaves mStyle unchanged and returns false.
        if (_style == SAMM_GROUPSTYLE_NORMAL || _style == SAMM_GROUPSTYLE_CUSTOM) {
            mStyle = _style;
        } else {
            rValue = false;
            Log.e("SAMMLibrary", "Undefined Group Style : " + _style);
        }

        return rValue;
    }

    @Override
    public boolean changeObject(SObject _sObject) {
        boolean rValue = false;

        // The source must be a group with a non-empty list of valid children. Otherwise false is
        // returned before this group is touched.
        if (_sObject instanceof SObjectGroup) {
            LinkedList<SObject> _sObjectList = ((SObjectGroup)_sObject).getGroupObjectList();
            if (_sObjectList == null || _sObjectList.size() <= 0) {
                return false;
            } else {
                for (SObject sObject : _sObjectList) {
                    if (false == isValidSObject(sObject)) {
                        return false;
                    }
                }
            }
            rValue = true;
        } else {
            return false;
        }

        // Shared fields are copied first, and if that fails the children stay as they were. The
        // list is then cleared and refilled with copies, so the two groups share no child
        // instances.
        if (true == (rValue = super.changeObjectGeneral(_sObject))) {
            LinkedList<SObject> _sObjectList = ((SObjectGroup)_sObject).getGroupObjectList();
            groupObjectList.clear();
            for (SObject sObjectItem : _sObjectList) {
                rValue = groupObjectList.add((SObject)sObjectItem.copyObject());
                if (rValue == false) {
                    return false;
                }
            }
        }

        return rValue;
    }

    @Override
    public SObject copyObject() {
        // Copied children go through addSObject and are validated again. A null child, or a copy
        // that fails validation, makes the whole method return null rather than a partial group.
        SObjectGroup rValue = new SObjectGroup(contentsQualityOption);

        copyObjectGeneral(rValue);

        if (groupObjectList != null) {
            for (SObject sObject : groupObjectList) {
                if (sObject == null) {
                    return null;
                }
                if (rValue.addSObject((SObject)(sObject.copyObject())) == false) {
                    rValue = null;
                    break;
                }
            }
        }

        return rValue;
    }

    /**
     * Returns the live list, so changes a caller makes to it change this group.
     */
    public LinkedList<SObject> getGroupObjectList() {
        return groupObjectList;
    }

    @Override
    public String getObjectInfo() {
        String info = "";
        // A group with three children gives "Number of Objects in Group = 3".
        info += "Number of Objects in Group = " + groupObjectList.size();
        return info;
    }

    public int getContentsQualityOption() {
        return contentsQualityOption;
    }
}

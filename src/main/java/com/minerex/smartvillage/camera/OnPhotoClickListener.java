/*
 * Callback interface reporting a clicked photo by its list position.
 */
package com.minerex.smartvillage.camera;

public interface OnPhotoClickListener
{
    void onClick(int position);
}

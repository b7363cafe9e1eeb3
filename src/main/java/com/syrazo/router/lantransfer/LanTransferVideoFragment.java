/*
 * Video page: reuses the photo fragment's behaviour, storing the given filter in the inherited
 * fileterType.
 */
package com.syrazo.router.lantransfer;

import com.syrazo.router.ui.file.files.FileManager;

public class LanTransferVideoFragment extends LanTransferPhotoFragment
{
	LanTransferVideoFragment()
	{
	}

	LanTransferVideoFragment( FileManager.FileFilter fileterType )
	{
		this.fileterType = fileterType;
	}
}

package com.syrazo.router.ui.file;

import com.syrazo.router.fileshare.FileShareActivity;

/** The home screen's file-share tile: the file-share screen (phone page and router page). */
public class FileHomeActivity extends FileShareActivity {
}

package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_link_error_title
import zentetro.composeapp.generated.resources.share_link_sync_required_message

class HomeViewModel : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    companion object {
        /** 根据 PickedFile 生成唯一标识 fileId（文件名 + 大小） */
        private fun PickedFile.getUniqueFileId(): String {
            // Two files sharing a name and byte size get the same id, e.g. "a.m4a" of 1024 bytes
            // gives "a.m4a_1024" for both.
            return "${name}_${size}"
        }
    }

    /**
     * Sets an error dialog rather than toggling anything, so the share link state is left
     * unchanged.
     */
    private fun handleToggleShareLinkState(state: HomeContract.State): HomeContract.State {
        return state.copy(
            shareLinkError = ErrorDialogContent(
                title = Res.string.share_link_error_title,
                message = Res.string.share_link_sync_required_message
            )
        )
    }

    // 作用：关闭分享链接弹窗
    private fun handleDismissShareLinkSheetState(
        updatedStates: Map<String, FileFlowStatus>,
        state: HomeContract.State
    ): HomeContract.State {
        // The given map replaces fileStates whole, so entries missing from it are dropped.
        return state.copy(
            fileStates = updatedStates
        )
    }
}

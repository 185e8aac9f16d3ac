package com.peldedex.zentetro.domain.model.folder

import kotlin.test.Test
import kotlin.test.assertEquals

class FolderNameRulesTest {
    private val existing = listOf(FolderSummary(id = 7, name = "Team  Sync", noteCount = 2))

    @Test
    fun newFolderNameIsNormalisedAndCheckedAgainstExistingOnes() {
        // Runs of whitespace, newlines included, become one space and the ends are trimmed.
        assertEquals(FolderNameRules.Result.Ok("Weekly review"), FolderNameRules.validate("  Weekly \n review ", existing))
        assertEquals(FolderNameRules.Result.Blank, FolderNameRules.validate(" \t ", existing))
        assertEquals(FolderNameRules.Result.TooLong, FolderNameRules.validate("x".repeat(41), existing))
        // The match ignores case and the double space in the stored name; the result carries the
        // clashing folder's id.
        assertEquals(FolderNameRules.Result.Duplicate(7), FolderNameRules.validate("team sync", existing))
        // renaming a folder to its own name is no clash
        assertEquals(FolderNameRules.Result.Ok("team sync"), FolderNameRules.validate("team sync", existing, ignoreId = 7))
    }
}

/*
 * Shows the details of one Programme passed in the launching intent under the "programme" key,
 * filling the text views from its fields and building the window title from language, genre and
 * subgenre. The cast and director rows are hidden when their lists join to an empty string, and a
 * banner ad is loaded into linLay last.
 */
package com.calberix.hdchannels.ui.programdetail

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R
import com.calberix.hdchannels.model.Programme
import kotlinx.android.synthetic.main.activity_program_detail.*

class ProgramDetailActivity : BaseActivity() {
    private lateinit var programme: Programme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_detail)

        val bundle = intent.extras
        // The cast to the non-nullable Programme throws if the extras bundle or the key is
        // missing, before any view is filled.
        programme = bundle?.getSerializable("programme") as Programme

        txtTitle.text = programme.title
        txtDescription.text = programme.desc
        txtDate.text = programme.timestring
        txtLanguage.text = programme.languagename
        title = "${programme.languagename} | ${programme.genre}/${programme.subgenre}"

        // joinToString uses ", " as its separator, so ["A", "B"] becomes "A, B", and an empty list
        // becomes "".
        val actorString = programme.credits.actor.joinToString()
        val directorString = programme.credits.director.joinToString()

        if (actorString.isEmpty()){
            txtCastLbl.visibility = View.GONE
            txtCast.visibility = View.GONE
        }
        else {
            txtCast.text = actorString
        }

        if (directorString.isEmpty()){
            txtLblDirector.visibility = View.GONE
            txtDirector.visibility = View.GONE
        }
        else {
            txtDirector.text = directorString
        }

        val layout = findViewById<LinearLayout>(R.id.linLay)
        loadBannerAd(layout)
    }
}

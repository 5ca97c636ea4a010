/*
 * Saves H_Dict_Word rows through LitePal with a chosen study state and reads one back by name.
 */
package com.norlano.job.words;

import com.norlano.entity.H_Dict_Word;

import org.litepal.crud.DataSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dictionary rows as the download leaves them, with a study state, and reads of one row. */
final class Words {
  /**
   * Same yyyy-MM-dd form as the view dates the tests pass in.
   */
  static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

  private Words() {
  }

  static H_Dict_Word add(String name, String viewDate, boolean killed, boolean marked) {
    H_Dict_Word word = new H_Dict_Word();
    word.setName(name);
    word.setMean(name + " 的意思");
    // An empty view date means never viewed.
    word.setViewed(!viewDate.isEmpty());
    word.setView_Date(viewDate);
    word.setKilled(killed);
    word.setMarked(marked);
    word.save();
    return word;
  }

  static H_Dict_Word get(String name) {
    // Returns the first row with that name; a missing name throws from get(0).
    return DataSupport.where("name = ?", name).find(H_Dict_Word.class).get(0);
  }
}

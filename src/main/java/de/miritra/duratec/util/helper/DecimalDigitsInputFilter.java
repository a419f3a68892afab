package de.miritra.duratec.util.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.DigitsKeyListener;

/**
 * Accepts signed decimal input and limits the digits after the divider to digits, which defaults
 * to 2.
 */
public class DecimalDigitsInputFilter extends DigitsKeyListener {
   private int digits = 2;

   char divider;

   /**
    * Instantiates a new decimal digits input filter.
    *
    * @param divider The divider for decimal places. This is a dot by default but can be some other character for some
    *                locales
    */
   public DecimalDigitsInputFilter(char divider)
   {
      super(true, true);
      this.divider = divider;
   }

   public void setDigits(int digits)
   {
      this.digits = digits;
   }


   @Override
   public CharSequence filter(CharSequence source, int sart, int end, Spanned dest, int dstart, int dend)
   {
      // Both strings are normalised to dots for the parent check. dest is rebuilt so the index
      // checks below see text of the same length.
      source = source.toString().replaceAll(",",".");
      dest = new SpannedString(dest.toString().replaceAll(",","."));

      CharSequence out = super.filter(source, sart, end, dest, dstart, dend);

      if(divider==',')
      {
         //Since digits only supports dot, i have to replace it.
         source = source.toString().replaceAll("\\.",",");
         //dest = contrariwise of before
         dest = new SpannedString(dest.toString().replaceAll("\\.",","));
      }

      // If the parent filter changed the input, its result becomes the source, and the range
      // covers all of it.
      if (out != null)
      {
         source = divider == ',' ? out.toString().replaceAll("\\.", ",") : out;
         sart = 0;
         end = out.length();
      }

      int len = end - sart;

      //if source is empty
      if (len == 0)
      {
         //Deleting char, shouldn't check, return the source.
         return source;
      }

      int dlen = dest.length();

      // Example with dest "12.5", digits 2, typing "3" at the end: dlen 4, divider at index 2, so
      // 4 - 3 + 1 = 2 is accepted. A further digit gives 3 and is rejected.
      for (int i = 0; i < dstart; i++)
      {
         // Check if dest already contains the divider before the insertion point
         if(dest.charAt(i) == divider)
         {

            dest.charAt(i);
            // if length between decimal point and end is greater than digits, don't accept any more digits.
            return dlen - (i + 1) + len <= digits ? new SpannableStringBuilder(source, sart, end) : "";

         }
      }

      for (int i = sart; i < end; ++i)
      {
         if(source.charAt(i) == divider)
         {

            // When a divider is being typed, the dest characters after dend plus the source
            // characters after the divider must fit within digits.
            if (dlen - dend + (end - (i+1)) > digits)
            {
               // If digits after decimal point exceeds parameter digits then don't allow
               return "";
            } else {
               // The new value is acceptable, return the new input character(s).
               return new SpannableStringBuilder(source, sart, end);
            }
         }
      }
      return new SpannableStringBuilder(source, sart, end);
   }


}

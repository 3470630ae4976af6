package com.calvatro.util.math;

/**
 * Log-domain arithmetic in base 1.0001, about 10000.5 times the natural log, so linear 2 becomes
 * about 6931.8.
 */
public class LogMath {
        public static final float LOG_ONE = 0F;
        /**
         * Stands for linear zero and is the most negative finite float.
         */
        public static final float LOG_ZERO = -Float.MAX_VALUE;
        /** log base = 1.0001 */
        public static final float LOG_BASE = 1.0001F;
    
        /** Natural log base. */
        // Note: when LOG_BASE is natural log base, this = 1.0F
        private static final float NATURAL_LOG_BASE = (float) Math.log(LOG_BASE);
    
        /** Inverse natural log base (for faster inverse log calculation). */
        private static final float INVERSED_NATURAL_LOG_BASE = 1.0F / NATURAL_LOG_BASE;
    
        /** upper limit for log calculation. */
        private static final float MAX_LOG_VALUE = linearToLog(Double.MAX_VALUE);
        /** lower limit for log calculation. */ 
        private static final float MIN_LOG_VALUE = linearToLog(Double.MIN_VALUE);
    
        /** lookup table for speeding up logAdd function */ 
        private static final float[] ADD_TABLE;
    
        /**
         * initialize ADD_TABLE
         */ 
        static {
            // Note that LOG_BASE needn't equal natural base
            // And natural base is used as default base for math.log().
            final double LINEAR_MINUS_ONE = logToLinear(0.5F) - 1.0;
            // logToLinear(0.5) - 1 is about 0.00005, whose log is about -99,040, so the table
            // holds about 99,040 entries; later entries would be under half a unit.
            final int RAW_TABLE_SIZE = (int) -Math.rint(linearToLog(LINEAR_MINUS_ONE));
            // cap the table size at 2^18 entries
            final int ADD_TABLE_SIZE = Math.min(1 << 18,RAW_TABLE_SIZE);
            // logToLinear reads MIN_LOG_VALUE and MAX_LOG_VALUE, so those fields must stay
            // declared above this block.
            final float[] table = new float[ADD_TABLE_SIZE];
            for (int logDiff = 0; logDiff < ADD_TABLE_SIZE; logDiff++) {
                // Entry d holds log(1 + base^-d); entry 0 is log 2, about 6931.8.
                final float linearSum =  1.0F + (float) logToLinear(-logDiff);
                final float logSum = linearToLog(linearSum);
                table[logDiff] = logSum;
            }
            ADD_TABLE = table;
        }
    
        public static float gaussian(double d, double mean, double sigma) {
            // Computed in natural log, then rescaled to LOG_BASE and clamped like linearToLog.
            double main = Math.pow((d - mean), 2) /  (-2 *Math.pow(sigma, 2));
            double l = Math.log(1 / (sigma * 2.51) );
            double v = (main+ l) * INVERSED_NATURAL_LOG_BASE;
            if (v > Float.MAX_VALUE) {
                return Float.MAX_VALUE;
            }
            if (v < -Float.MAX_VALUE) {
                return LOG_ZERO;
            }

            return (float) v;
        }
        /**
         * Converts linear value to log domain.
         *
         * @param linearValue Linear value.
         * @return Log value.
         */
        public static float linearToLog(final double linearValue) {
            if (linearValue < 0.0)
                throw new IllegalArgumentException("linearToLog: param must be >= 0: "+linearValue);
            
            // Zero and values up to Float.MIN_VALUE all map to LOG_ZERO.
            if (linearValue <= Float.MIN_VALUE)
                return LOG_ZERO;
            double v = Math.log(linearValue) * INVERSED_NATURAL_LOG_BASE;

            if (v > Float.MAX_VALUE) {
                return Float.MAX_VALUE;
            }
            if (v < -Float.MAX_VALUE) {
                return LOG_ZERO;
            }

            return (float) v;
        }
    
        /**
         * Adds two values in log-domain, essentially calculating the linear sum of two log-domain values.
         *
         * @param logVal1 Log-domain value.
         * @param logVal2 Log-domain value.
         * @return Log-domain value which corresponds to the linear sum of values corresponding to
         *         logVal1 and logVal2.
         */
        public static final float addAsLinear(final float logVal1, final float logVal2) {
            float logHighestValue = logVal1;
            // The rounded absolute difference of the two log values is used
            // as index into ADD_TABLE.
            float logDifference = logVal1 - logVal2;
      
            if (logDifference < 0) {
                logHighestValue = logVal2;
                logDifference = -logDifference;
            }

            // Rounds to the nearest index, so a difference of 2.4 uses entry 2 and 2.6 uses entry
            // 3.
            final int intIndex = (int) (logDifference + 0.5);

            if (intIndex < ADD_TABLE.length) {
                return logHighestValue + ADD_TABLE[intIndex];
            } else {
                // Past the table, the smaller term adds under half a unit, so the larger value is
                // returned unchanged.
                return logHighestValue;
            }
        }
    
        /**
         * Converts log value to linear domain.
         *
         * @param logValue Log-domain value.
         * @return Linear value.
         */
        public static double logToLinear(final float logValue) {
    
            // MIN_LOG_VALUE equals LOG_ZERO, because Double.MIN_VALUE is below Float.MIN_VALUE.
            // Values above about 7.1 million clamp to Double.MAX_VALUE.
            if (logValue < MIN_LOG_VALUE ) {
                return 0.0 ;
            } else if (logValue > MAX_LOG_VALUE) {
                return Double.MAX_VALUE ;
            } else if (logValue == LOG_ZERO) {
                // Underflows to 0.0.
                return Math.exp(-Float.MAX_VALUE);
            } else {
                return Math.exp(logValue * NATURAL_LOG_BASE);
            }
        }

}

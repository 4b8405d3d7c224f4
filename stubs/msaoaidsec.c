/* Stand-in for the MSA OAID SDK native part "msaoaidsec": an empty library, so that loadLibrary succeeds. */

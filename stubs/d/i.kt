// Stand-in for an obfuscated activity helper: c is the runnable it still has to run.
package d

class i(@JvmField var c: Runnable?)

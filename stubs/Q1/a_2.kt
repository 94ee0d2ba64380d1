// Stand-in for an obfuscated CameraX surface class (not served here): only handed on.
package Q1

class a_2
